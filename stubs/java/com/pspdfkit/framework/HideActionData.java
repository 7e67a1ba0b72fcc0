package com.pspdfkit.framework;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): the data of a hide action, filled in by NativeAction.getData. */
public class HideActionData {

    public boolean hidden;
    public final java.util.List<Item> items = new java.util.ArrayList<>();

    public static class Item {
        public int annotationId;
        public String fieldName;

        public int getAnnotationId() {
            return annotationId;
        }

        public String getFieldName() {
            return fieldName;
        }
    }

    public boolean isHidden() {
        return hidden;
    }

    public int getCount() {
        return items.size();
    }

    public Item getItem(int index) {
        return items.get(index);
    }
}
