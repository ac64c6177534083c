/*
 * Stand-in for the Start.io SDK's Ad: the ad object handed to the load and display listeners.
 * Here it is only a handle for one placeholder ad.
 */
package com.startapp.sdk.adsbase;

public class Ad {
}
