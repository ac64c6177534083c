/*
 * The steps of the sign-in flow (the provider list, email entry, code entry, optional name) and
 * the state of a submitted code, shared by EmailLoginViewModel and LoginScreen.
 */
package app.glass

enum class AuthMethod { METHODS, EMAIL, CODE, NAME }

enum class SubmitStatus { NORMAL, BUSY, WRONG, CORRECT }
