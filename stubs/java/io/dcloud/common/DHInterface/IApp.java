// Stand-in for the io.dcloud HTML5+ runtime (a host program that is not rebuilt here): the running web app.
package io.dcloud.common.DHInterface;

public interface IApp {
    void registerSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type);
}
