/*
 * Implements several callback interfaces by forwarding each call to a static method. The stored
 * target and argument are cast to the types that callback expects. Calling a method whose expected
 * types don't match the stored objects throws ClassCastException.
 */
package dalladex.lib;

public final class ServiceCallbackAdapter implements ServiceComponent.Finish, IndexListener, HttpLinkClient.FailureCallback, StubCallbackHandler.Listener {
    public final Object target;
    public final Object argument;

    public ServiceCallbackAdapter(Object target, Object extra) {
        this.target = target;
        this.argument = extra;
    }

    @Override
    public final void onIndexChanged(int index) {
        SmartCam.forwardStatusNotify((SmartCam) target, (HttpLinkClient.FailureCallback) argument, index);
    }

    @Override
    public final void onFailure(int status, String message) {
        SmartCamera.saveAndLoadFile((SmartCamera) target, (SmartCam) argument, status, message);
    }

    @Override
    public final void onFinish() {
        LMService.notifyComponentFinished((LMService) target, (ServiceComponent) argument);
    }
}
