/*
 * An event carrying a list of loaded document directories to subscribers.
 */
package cn.renvalor.study.event;

import cn.renvalor.study.model.service3.resource.Directory;

import java.util.List;

public class LoadDocumentDirsEvent implements AnyEventType {
    public List<Directory> directories;

    public LoadDocumentDirsEvent(List<Directory> directories){
        this.directories = directories;
    }
}
