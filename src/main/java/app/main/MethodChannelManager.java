/*
 * Lazily created, process-wide holder for the "call" channel that MainActivity registers. A task
 * queued with setTaskRunnable runs once, when setMethodChannel is next given a non-null channel.
 */
package app.main;

import io.flutter.plugin.common.MethodChannel;

public class MethodChannelManager {
    private static  MethodChannelManager manager;
    private MethodChannel methodChannel;
    private Runnable taskRunnable;
    private MethodChannelManager(){ }
    public static MethodChannelManager get(){
        if (manager == null){
            manager = new MethodChannelManager();
        }
        return manager;
    }
    public MethodChannel getMethodChannel(){
        return methodChannel;
    }
    public void setMethodChannel(MethodChannel methodChannel){
        this.methodChannel = methodChannel;
        if(methodChannel != null && taskRunnable != null){
            taskRunnable.run();
            taskRunnable = null;
        }
    }
    /**
     * Replaces any earlier queued task and does not run it now, even if a channel is already set.
     */
    public void setTaskRunnable(Runnable runnable){
        this.taskRunnable = runnable;
    }
}
