package com.pspdfkit.framework;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): the data of a submit-form action, filled in by NativeAction.getData. */
public class SubmitFormActionData {

    public int flags;
    public int version;
    public final java.util.List<FormField> fields = new java.util.ArrayList<>();

    public int getFlags() {
        return flags;
    }

    public int getVersion() {
        return version;
    }

    public int getFieldCount() {
        return fields.size();
    }

    public FormField getField(int index) {
        return fields.get(index);
    }
}
