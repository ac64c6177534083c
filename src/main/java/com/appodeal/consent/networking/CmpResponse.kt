/*
 * The consent server's answer, as the consent loaders name it: the first commit's
 * InfoUpdateResponse.
 */
package com.appodeal.consent.networking

typealias CmpResponse = InfoUpdateResponse
