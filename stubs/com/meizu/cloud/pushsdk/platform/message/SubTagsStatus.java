// Stand-in for the Meizu push SDK's SubTagsStatus: a tag request's answer with the push id's
// full tag list.
package com.meizu.cloud.pushsdk.platform.message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SubTagsStatus implements Serializable {
    private final String code;
    private final String pushId;
    private final List<Tag> tagList = new ArrayList<>();

    public SubTagsStatus(String code, String pushId, Collection<String> tagNames) {
        this.code = code;
        this.pushId = pushId;
        for (String name : tagNames) {
            tagList.add(new Tag(name));
        }
    }

    public List<Tag> getTagList() { return tagList; }

    @Override
    public String toString() {
        return "SubTagsStatus{code=" + code + ", pushId=" + pushId + ", tagList=" + tagList + "}";
    }

    public static class Tag implements Serializable {
        private final String tagName;

        public Tag(String tagName) { this.tagName = tagName; }

        public String getTagName() { return tagName; }

        @Override
        public String toString() { return tagName; }
    }
}
