/*
 * Stand-in for the Cognito sign-in service (a service not rebuilt here).
 * Signs users in and out and reads and updates their attributes, keeping them in a JSON file
 * (see AuthStubUserStore): the system property "auth.stub.file" if set, else
 * <context.getFilesDir()>/auth-stub-users.json. Every callback runs synchronously on the
 * calling thread. Calls the app does not make report an AuthException to their error consumer.
 */
package com.amplifyframework.auth.cognito;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.amplifyframework.auth.AuthCodeDeliveryDetails;
import com.amplifyframework.auth.AuthDevice;
import com.amplifyframework.auth.AuthException;
import com.amplifyframework.auth.AuthPlugin;
import com.amplifyframework.auth.AuthProvider;
import com.amplifyframework.auth.AuthSession;
import com.amplifyframework.auth.AuthUser;
import com.amplifyframework.auth.AuthUserAttribute;
import com.amplifyframework.auth.AuthUserAttributeKey;
import com.amplifyframework.auth.options.AuthConfirmResetPasswordOptions;
import com.amplifyframework.auth.options.AuthConfirmSignInOptions;
import com.amplifyframework.auth.options.AuthConfirmSignUpOptions;
import com.amplifyframework.auth.options.AuthResendSignUpCodeOptions;
import com.amplifyframework.auth.options.AuthResendUserAttributeConfirmationCodeOptions;
import com.amplifyframework.auth.options.AuthResetPasswordOptions;
import com.amplifyframework.auth.options.AuthSignInOptions;
import com.amplifyframework.auth.options.AuthSignOutOptions;
import com.amplifyframework.auth.options.AuthSignUpOptions;
import com.amplifyframework.auth.options.AuthUpdateUserAttributeOptions;
import com.amplifyframework.auth.options.AuthUpdateUserAttributesOptions;
import com.amplifyframework.auth.options.AuthWebUISignInOptions;
import com.amplifyframework.auth.result.AuthResetPasswordResult;
import com.amplifyframework.auth.result.AuthSessionResult;
import com.amplifyframework.auth.result.AuthSignInResult;
import com.amplifyframework.auth.result.AuthSignUpResult;
import com.amplifyframework.auth.result.AuthUpdateAttributeResult;
import com.amplifyframework.auth.result.step.AuthNextSignInStep;
import com.amplifyframework.auth.result.step.AuthNextUpdateAttributeStep;
import com.amplifyframework.auth.result.step.AuthSignInStep;
import com.amplifyframework.auth.result.step.AuthUpdateAttributeStep;
import com.amplifyframework.core.Action;
import com.amplifyframework.core.Consumer;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Amplify's auth plugin under Cognito's key, backed by a local user file. */
public final class AWSCognitoAuthPlugin extends AuthPlugin<AuthStubUserStore> {
    /**
     * The key is the same as the Amplify Cognito plugin's, so app code that looks the plugin up by
     * this key finds this class.
     */
    public static final String PLUGIN_KEY = "awsCognitoAuthPlugin";
    public static final String ID_TOKEN_PREFIX = "stub-id-token-";
    private static final String VERSION = "1.37.2-stub";

    private final AuthStubUserStore store = new AuthStubUserStore();

    @Override
    public String getPluginKey() {
        return PLUGIN_KEY;
    }

    /** The plugin's settings are ignored; the context gives the default file's folder. */
    @Override
    public void configure(JSONObject pluginConfiguration, Context context) {
        Context application = context.getApplicationContext();
        store.setContext(application != null ? application : context);
    }

    /** The user file, so a test can find or fill it. */
    @Override
    public AuthStubUserStore getEscapeHatch() {
        return store;
    }

    @Override
    public String getVersion() {
        // A fixed string, not the version of an Amplify library.
        return VERSION;
    }

    // ---- sign-in and session ----

    @Override
    public void signInWithWebUI(Activity callingActivity,
                                Consumer<AuthSignInResult> onSuccess,
                                Consumer<AuthException> onError) {
        try {
            // Signs in from the local user file on the calling thread. No browser is opened,
            // unlike the Amplify plugin, which sends the user to Cognito's hosted sign-in page and
            // completes in handleWebUISignInResponse.
            store.signIn();
        } catch (AuthException e) {
            onError.accept(e);
            return;
        }
        onSuccess.accept(new AuthSignInResult(true, new AuthNextSignInStep(
                AuthSignInStep.DONE, Collections.<String, String>emptyMap(), null)));
    }

    /** The options are ignored. */
    @Override
    public void signInWithWebUI(Activity callingActivity,
                                AuthWebUISignInOptions options,
                                Consumer<AuthSignInResult> onSuccess,
                                Consumer<AuthException> onError) {
        signInWithWebUI(callingActivity, onSuccess, onError);
    }

    /** Sign-in completes inside signInWithWebUI, so there is no response to handle. */
    @Override
    public void handleWebUISignInResponse(Intent intent) {
    }

    @Override
    public void fetchAuthSession(Consumer<AuthSession> onSuccess,
                                 Consumer<AuthException> onError) {
        String user;
        try {
            user = store.signedInUser();
        } catch (AuthException e) {
            onError.accept(e);
            return;
        }
        AWSCognitoAuthSession session;
        if (user == null) {
            session = new AWSCognitoAuthSession(false, AuthSessionResult.<AWSCognitoUserPoolTokens>failure(
                    new AuthException.SignedOutException()));
        } else {
            // The id token is this prefix followed by the user's name, not a signed token issued
            // by Cognito. No access or refresh token is given.
            session = new AWSCognitoAuthSession(true, AuthSessionResult.success(
                    new AWSCognitoUserPoolTokens(ID_TOKEN_PREFIX + user)));
        }
        onSuccess.accept(session);
    }

    /** The signed-in user (id from the "sub" attribute, else the name), or null if none. */
    @Override
    public AuthUser getCurrentUser() {
        try {
            String user = store.signedInUser();
            if (user == null) {
                return null;
            }
            String sub = store.attributes(user).get("sub");
            return new AuthUser(sub != null ? sub : user, user);
        } catch (AuthException e) {
            return null;
        }
    }

    @Override
    public void signOut(Action onSuccess, Consumer<AuthException> onError) {
        try {
            store.signOut();
        } catch (AuthException e) {
            onError.accept(e);
            return;
        }
        onSuccess.call();
    }

    /** The options are ignored. */
    @Override
    public void signOut(AuthSignOutOptions options, Action onSuccess,
                        Consumer<AuthException> onError) {
        signOut(onSuccess, onError);
    }

    // ---- attributes ----

    @Override
    public void fetchUserAttributes(Consumer<List<AuthUserAttribute>> onSuccess,
                                    Consumer<AuthException> onError) {
        List<AuthUserAttribute> result = new ArrayList<>();
        try {
            for (Map.Entry<String, String> entry : store.attributes(signedInUser()).entrySet()) {
                result.add(new AuthUserAttribute(
                        AuthUserAttributeKey.custom(entry.getKey()), entry.getValue()));
            }
        } catch (AuthException e) {
            onError.accept(e);
            return;
        }
        onSuccess.accept(result);
    }

    @Override
    public void updateUserAttributes(List<AuthUserAttribute> attributes,
                                     Consumer<Map<AuthUserAttributeKey, AuthUpdateAttributeResult>> onSuccess,
                                     Consumer<AuthException> onError) {
        Map<String, String> values = new LinkedHashMap<>();
        Map<AuthUserAttributeKey, AuthUpdateAttributeResult> result = new LinkedHashMap<>();
        for (AuthUserAttribute attribute : attributes) {
            values.put(attribute.getKey().getKeyString(), attribute.getValue());
            // Every key reports DONE without contacting any server. Cognito can instead answer a
            // changed email or phone number with a step asking to confirm it by code, and this
            // stub never does.
            result.put(attribute.getKey(), new AuthUpdateAttributeResult(true,
                    new AuthNextUpdateAttributeStep(AuthUpdateAttributeStep.DONE,
                            Collections.<String, String>emptyMap(), null)));
        }
        try {
            store.updateAttributes(signedInUser(), values);
        } catch (AuthException e) {
            onError.accept(e);
            return;
        }
        onSuccess.accept(result);
    }

    /** The options are ignored. */
    @Override
    public void updateUserAttributes(List<AuthUserAttribute> attributes,
                                     AuthUpdateUserAttributesOptions options,
                                     Consumer<Map<AuthUserAttributeKey, AuthUpdateAttributeResult>> onSuccess,
                                     Consumer<AuthException> onError) {
        updateUserAttributes(attributes, onSuccess, onError);
    }

    @Override
    public void updateUserAttribute(AuthUserAttribute attribute,
                                    Consumer<AuthUpdateAttributeResult> onSuccess,
                                    Consumer<AuthException> onError) {
        updateUserAttributes(Collections.singletonList(attribute),
                result -> onSuccess.accept(result.get(attribute.getKey())), onError);
    }

    /** The options are ignored. */
    @Override
    public void updateUserAttribute(AuthUserAttribute attribute,
                                    AuthUpdateUserAttributeOptions options,
                                    Consumer<AuthUpdateAttributeResult> onSuccess,
                                    Consumer<AuthException> onError) {
        updateUserAttribute(attribute, onSuccess, onError);
    }

    private String signedInUser() throws AuthException {
        String user = store.signedInUser();
        if (user == null) {
            throw new AuthException.SignedOutException();
        }
        return user;
    }

    // ---- not supported by the stand-in ----

    private static void unsupported(String call, Consumer<AuthException> onError) {
        // Each call routed here fails through onError, where the Amplify plugin carries it out
        // against the Cognito user pool. That includes password sign-in and sign-up.
        onError.accept(new AuthException(
                "The Cognito sign-in stand-in does not support " + call + ".",
                "Use signInWithWebUI, fetchAuthSession, fetchUserAttributes, "
                        + "updateUserAttribute(s) or signOut."));
    }

    @Override
    public void signUp(String username, String password, AuthSignUpOptions options,
                       Consumer<AuthSignUpResult> onSuccess, Consumer<AuthException> onError) {
        unsupported("signUp", onError);
    }

    @Override
    public void confirmSignUp(String username, String confirmationCode,
                              AuthConfirmSignUpOptions options,
                              Consumer<AuthSignUpResult> onSuccess, Consumer<AuthException> onError) {
        unsupported("confirmSignUp", onError);
    }

    @Override
    public void confirmSignUp(String username, String confirmationCode,
                              Consumer<AuthSignUpResult> onSuccess, Consumer<AuthException> onError) {
        unsupported("confirmSignUp", onError);
    }

    @Override
    public void resendSignUpCode(String username, AuthResendSignUpCodeOptions options,
                                 Consumer<AuthSignUpResult> onSuccess, Consumer<AuthException> onError) {
        unsupported("resendSignUpCode", onError);
    }

    @Override
    public void resendSignUpCode(String username,
                                 Consumer<AuthSignUpResult> onSuccess, Consumer<AuthException> onError) {
        unsupported("resendSignUpCode", onError);
    }

    @Override
    public void signIn(String username, String password, AuthSignInOptions options,
                       Consumer<AuthSignInResult> onSuccess, Consumer<AuthException> onError) {
        unsupported("signIn", onError);
    }

    @Override
    public void signIn(String username, String password,
                       Consumer<AuthSignInResult> onSuccess, Consumer<AuthException> onError) {
        unsupported("signIn", onError);
    }

    @Override
    public void confirmSignIn(String confirmationCode, AuthConfirmSignInOptions options,
                              Consumer<AuthSignInResult> onSuccess, Consumer<AuthException> onError) {
        unsupported("confirmSignIn", onError);
    }

    @Override
    public void confirmSignIn(String confirmationCode,
                              Consumer<AuthSignInResult> onSuccess, Consumer<AuthException> onError) {
        unsupported("confirmSignIn", onError);
    }

    @Override
    public void signInWithSocialWebUI(AuthProvider provider, Activity callingActivity,
                                      Consumer<AuthSignInResult> onSuccess,
                                      Consumer<AuthException> onError) {
        unsupported("signInWithSocialWebUI", onError);
    }

    @Override
    public void signInWithSocialWebUI(AuthProvider provider, Activity callingActivity,
                                      AuthWebUISignInOptions options,
                                      Consumer<AuthSignInResult> onSuccess,
                                      Consumer<AuthException> onError) {
        unsupported("signInWithSocialWebUI", onError);
    }

    @Override
    public void rememberDevice(Action onSuccess, Consumer<AuthException> onError) {
        unsupported("rememberDevice", onError);
    }

    @Override
    public void forgetDevice(Action onSuccess, Consumer<AuthException> onError) {
        unsupported("forgetDevice", onError);
    }

    @Override
    public void forgetDevice(AuthDevice device, Action onSuccess, Consumer<AuthException> onError) {
        unsupported("forgetDevice", onError);
    }

    @Override
    public void fetchDevices(Consumer<List<AuthDevice>> onSuccess, Consumer<AuthException> onError) {
        unsupported("fetchDevices", onError);
    }

    @Override
    public void resetPassword(String username, AuthResetPasswordOptions options,
                              Consumer<AuthResetPasswordResult> onSuccess,
                              Consumer<AuthException> onError) {
        unsupported("resetPassword", onError);
    }

    @Override
    public void resetPassword(String username, Consumer<AuthResetPasswordResult> onSuccess,
                              Consumer<AuthException> onError) {
        unsupported("resetPassword", onError);
    }

    @Override
    public void confirmResetPassword(String newPassword, String confirmationCode,
                                     AuthConfirmResetPasswordOptions options,
                                     Action onSuccess, Consumer<AuthException> onError) {
        unsupported("confirmResetPassword", onError);
    }

    @Override
    public void confirmResetPassword(String newPassword, String confirmationCode,
                                     Action onSuccess, Consumer<AuthException> onError) {
        unsupported("confirmResetPassword", onError);
    }

    @Override
    public void updatePassword(String oldPassword, String newPassword,
                               Action onSuccess, Consumer<AuthException> onError) {
        unsupported("updatePassword", onError);
    }

    @Override
    public void resendUserAttributeConfirmationCode(AuthUserAttributeKey attributeKey,
                                                    AuthResendUserAttributeConfirmationCodeOptions options,
                                                    Consumer<AuthCodeDeliveryDetails> onSuccess,
                                                    Consumer<AuthException> onError) {
        unsupported("resendUserAttributeConfirmationCode", onError);
    }

    @Override
    public void resendUserAttributeConfirmationCode(AuthUserAttributeKey attributeKey,
                                                    Consumer<AuthCodeDeliveryDetails> onSuccess,
                                                    Consumer<AuthException> onError) {
        unsupported("resendUserAttributeConfirmationCode", onError);
    }

    @Override
    public void confirmUserAttribute(AuthUserAttributeKey attributeKey, String confirmationCode,
                                     Action onSuccess, Consumer<AuthException> onError) {
        unsupported("confirmUserAttribute", onError);
    }

    @Override
    public void deleteUser(Action onSuccess, Consumer<AuthException> onError) {
        unsupported("deleteUser", onError);
    }
}
