package com.pspdfkit.framework;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): the data of a reset-form action, filled in by NativeAction.getData. */
public class ResetFormActionData {

    public int flags;
    public final java.util.List<FormField> fields = new java.util.ArrayList<>();

    public int getFlags() {
        return flags;
    }

    public int getFieldCount() {
        return fields.size();
    }

    public FormField getField(int index) {
        return fields.get(index);
    }
}
