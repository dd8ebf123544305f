// Stand-in for the io.dcloud HTML5+ runtime (a host program that is not rebuilt here): a listener of the runtime's
// system events.
package io.dcloud.common.DHInterface;

public interface ISysEventListener {
    enum SysEventType { onActivityResult }

    /** For onActivityResult, args is {requestCode, resultCode, data}. */
    boolean onExecute(SysEventType eventType, Object args);
}
