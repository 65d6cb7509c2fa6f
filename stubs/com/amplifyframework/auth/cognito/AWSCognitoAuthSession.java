/*
 * Stand-in for the Cognito sign-in service (a service not rebuilt here).
 * A session as fetchAuthSession reports it: signed in or not, and the user pool tokens.
 * Nothing is kept here; the users live in the file AuthStubUserStore reads.
 */
package com.amplifyframework.auth.cognito;

import com.amplifyframework.auth.AuthSession;
import com.amplifyframework.auth.result.AuthSessionResult;

/** A session with user pool tokens: a success when signed in, a SignedOutException if not. */
public final class AWSCognitoAuthSession extends AuthSession {
    private final AuthSessionResult<AWSCognitoUserPoolTokens> userPoolTokens;

    public AWSCognitoAuthSession(boolean isSignedIn,
                                 AuthSessionResult<AWSCognitoUserPoolTokens> userPoolTokens) {
        super(isSignedIn);
        this.userPoolTokens = userPoolTokens;
    }

    public AuthSessionResult<AWSCognitoUserPoolTokens> getUserPoolTokens() {
        return userPoolTokens;
    }

    @Override
    public String toString() {
        return "AWSCognitoAuthSession{isSignedIn=" + isSignedIn()
                + ", userPoolTokens=" + userPoolTokens + "}";
    }
}
