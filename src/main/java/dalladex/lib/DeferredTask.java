/*
 * Runnable that holds five untyped arguments and a task type and casts them only when run. Type 0
 * calls addFileForUpload with a context, a file and three strings; any other type calls
 * invokeApplyApnChanges with a camera, two lists, an APN config and a callback.
 */
package dalladex.lib;

import android.content.Context;

import java.io.File;
import java.util.List;

public final class DeferredTask implements Runnable {
	public final Object arg0;
	public final Object arg1;
	public final Object arg2;
	public final Object arg3;
	public final Object arg4;
	public final int taskType;

	public DeferredTask(Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, int taskType) {
		this.taskType = taskType;
		this.arg0 = arg0;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.arg3 = arg3;
		this.arg4 = arg4;
	}

	@Override
	public final void run() {
		// The arguments must match the casts of the chosen branch, since a wrong type throws
		// ClassCastException here at run time, not in the constructor.
		switch(this.taskType) {
			case 0:
				LMExternalBroadcastReceiver.addFileForUpload((Context)this.arg0,
						(File)this.arg1,
						(String)this.arg2,
						(String)this.arg3,
						(String)this.arg4);
				break;
			default:
				SmartCameraImpl.invokeApplyApnChanges((SmartCameraImpl)this.arg0,
						(List)this.arg1,
						(List)this.arg2,
						(APNConfig)this.arg3,
						(RequestToSmartCamCallback)this.arg4);
		}
		return;
	}
}
