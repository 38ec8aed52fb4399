/*
 * An event carrying new version information, signalling that an update is required.
 */
package cn.renvalor.study.event;

import cn.renvalor.study.model.service3.NewVersion;

public class UpdateMustEvent implements AnyEventType {
    public NewVersion version;

    public UpdateMustEvent(NewVersion version){
        this.version = version;
    }
}
