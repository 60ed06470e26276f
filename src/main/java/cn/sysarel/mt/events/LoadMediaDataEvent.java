/*
 * Carries the outcome of loading an attachment's media: a completion flag set at construction,
 * read back as a boxed Boolean by getResult, plus the attachment it concerns.
 */
package cn.sysarel.mt.events;

import cn.sysarel.mt.database.entity.Attachment;

public class LoadMediaDataEvent {

    private Attachment mAttachment;
    private boolean isComplete;

    public LoadMediaDataEvent(boolean isComplete, Attachment attachment) {
        this.isComplete = isComplete;
        mAttachment = attachment;
    }

    public Boolean getResult() {
        return isComplete;
    }

    public Attachment getAttachment() {
        return mAttachment;
    }
}
