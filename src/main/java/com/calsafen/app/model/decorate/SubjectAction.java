/*
 * Gson-mapped action pointing at a decoration subject: a label and type string plus a nested
 * SubjectInfo holding the target decoration id and name.
 */
package com.calsafen.app.model.decorate;

import com.google.gson.annotations.SerializedName;

public class SubjectAction {

    @SerializedName("label")
    private String label;

    /**
     * Null when the JSON has no subject key. getSubject then returns null, so check it before
     * reading decoId.
     */
    @SerializedName("subject")
    private SubjectInfo subject;

    @SerializedName("type")
    private String type;

    public String getLabel() {
        return label;
    }

    public SubjectInfo getSubject() {
        return subject;
    }

    public String getType() {
        return type;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSubject(SubjectInfo subject) {
        this.subject = subject;
    }

    public void setType(String type) {
        this.type = type;
    }

    public static class SubjectInfo {
        /**
         * An int, so a missing decoId reads 0, and a value beyond Integer.MAX_VALUE makes Gson's
         * parse fail, unlike the long ids in GoodsRecommendItem.
         */
        @SerializedName("decoId")
        private int decoId;
        @SerializedName("decoName")
        private String decoName;

        public int getDecoId() {
            return decoId;
        }

        public String getDecoName() {
            return decoName;
        }

        public void setDecoId(int decoId) {
            this.decoId = decoId;
        }

        public void setDecoName(String decoName) {
            this.decoName = decoName;
        }
    }
}
