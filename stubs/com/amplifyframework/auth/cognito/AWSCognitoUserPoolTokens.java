/*
 * Stand-in for the Cognito sign-in service (a service not rebuilt here).
 * Holds the ID token the stand-in hands out: an opaque string "stub-id-token-<user>", not a
 * signed JWT. Nothing is kept here; the users live in the file AuthStubUserStore reads.
 */
package com.amplifyframework.auth.cognito;

/** The signed-in user's tokens; the app reads only the ID token. */
public final class AWSCognitoUserPoolTokens {
    private final String idToken;

    public AWSCognitoUserPoolTokens(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }

    @Override
    public String toString() {
        return "AWSCognitoUserPoolTokens{idToken=" + idToken + "}";
    }
}
