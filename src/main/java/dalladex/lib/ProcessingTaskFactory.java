package dalladex.lib;

/**
 * Source of the ProcessingTask a RideMonitor runs; RideMonitor accepts a null factory.
 */
public interface ProcessingTaskFactory {
}
