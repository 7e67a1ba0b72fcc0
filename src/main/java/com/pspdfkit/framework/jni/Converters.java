/*
 * Translates between the native layer's data and the Java-side model. It turns native action
 * records, including nested sub-actions, into Action objects, and converts permission, annotation,
 * form and media-window enums in both directions by ordinal position. It also decodes FlatBuffers
 * byte arrays into annotation handles and concrete Annotation subclasses. All methods are static
 * and keep no state, so they can be called in any order. The handle/type pairs built by
 * deserializeFlatbufferAnnotations match the first two arguments of
 * mapNativeAnnotationToAnnotation, which fetches each annotation's property bytes and picks the
 * matching subclass.
 */
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.CircleAnnotation;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.LineAnnotation;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.MediaWindowType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.PolygonAnnotation;
import com.pspdfkit.annotations.PolylineAnnotation;
import com.pspdfkit.annotations.RichMediaAnnotation;
import com.pspdfkit.annotations.ScreenAnnotation;
import com.pspdfkit.annotations.SquareAnnotation;
import com.pspdfkit.annotations.SquigglyAnnotation;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.StrikeOutAnnotation;
import com.pspdfkit.annotations.UnderlineAnnotation;
import com.pspdfkit.annotations.UnknownAnnotation;
import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.GoToAction;
import com.pspdfkit.annotations.actions.GoToEmbeddedAction;
import com.pspdfkit.annotations.actions.GoToRemoteAction;
import com.pspdfkit.annotations.actions.HideAction;
import com.pspdfkit.annotations.actions.ImportDataAction;
import com.pspdfkit.annotations.actions.JavaScriptAction;
import com.pspdfkit.annotations.actions.LaunchAction;
import com.pspdfkit.annotations.actions.NamedAction;
import com.pspdfkit.annotations.actions.RenditionAction;
import com.pspdfkit.annotations.actions.ResetFormAction;
import com.pspdfkit.annotations.actions.RichMediaExecuteAction;
import com.pspdfkit.annotations.actions.SubmitFormAction;
import com.pspdfkit.annotations.actions.UriAction;
import com.pspdfkit.document.DocumentPermission;
import com.pspdfkit.document.PdfBox;
import com.pspdfkit.document.PdfVersion;
import com.pspdfkit.forms.FormType;
import com.pspdfkit.framework.NativeAction;
import com.pspdfkit.framework.ActionTypeNames;
import com.pspdfkit.framework.NativeAnnotationEntry;
import com.pspdfkit.framework.NativeAnnotationList;
import com.pspdfkit.framework.NativeAnnotationProperties;
import com.pspdfkit.framework.GoToActionData;
import com.pspdfkit.framework.GoToEmbeddedActionData;
import com.pspdfkit.framework.GoToRemoteActionData;
import com.pspdfkit.framework.HideActionData;
import com.pspdfkit.framework.JavaScriptActionData;
import com.pspdfkit.framework.LaunchActionData;
import com.pspdfkit.framework.NamedActionData;
import com.pspdfkit.framework.RenditionActionData;
import com.pspdfkit.framework.ResetFormActionData;
import com.pspdfkit.framework.RichMediaExecuteActionData;
import com.pspdfkit.framework.SubmitFormActionData;
import com.pspdfkit.framework.UriActionData;
import com.pspdfkit.framework.Logger2;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Converters {

    /**
     * Tag used when logging action types that nativeActionToAction cannot convert.
     */
    private static final String LOG_TAG = "PSPDFKit";

    /**
     * Converts one native action and its whole sub-action tree. Returns null for null input and
     * for any type code without a case below; the unknown code is logged by name first.
     */
    @Nullable
    public static Action nativeActionToAction(@Nullable final NativeAction nativeAction) {
        if (nativeAction == null) {
            return null;
        }

        // Parse all subactions recursively.
        List<Action> subActions = null;
        // With no children, subActions stays null rather than empty, so the built actions receive
        // a null list.
        if (nativeAction.getSubActionsCount() != 0) {
            subActions = new ArrayList<>(nativeAction.getSubActionsCount());
            for (int i = 0; i < nativeAction.getSubActionsCount(); ++i) {
                // Children are converted depth-first before the parent, in native index order. A
                // child with an unsupported type converts to null and is still added, so the list
                // can hold null elements.
                subActions.add(nativeActionToAction(nativeAction.getSubAction(i)));
            }
        }

        // Case order carries no meaning. Each case passes a fresh holder of its data type to
        // getData and casts the result to that type, then builds the matching public action from
        // the payload plus the already converted sub-actions.
        switch (nativeAction.getType()) {
            case 1:
                final GoToActionData goToAction = (GoToActionData) nativeAction.getData(new GoToActionData());
                return new GoToAction((int) goToAction.getPage(), subActions);
            case 2:
                final GoToRemoteActionData goToRemoteAction = (GoToRemoteActionData) nativeAction.getData(new GoToRemoteActionData());
                return new GoToRemoteAction((int) goToRemoteAction.getPage(), goToRemoteAction.getFilePath(), subActions);
            case 3:
                final GoToEmbeddedActionData goToEmbeddedAction = (GoToEmbeddedActionData) nativeAction.getData(new GoToEmbeddedActionData());
                return new GoToEmbeddedAction((int) goToEmbeddedAction.getPage(), goToEmbeddedAction.getFilePath(), goToEmbeddedAction.getTargetType(), subActions);
            case 4:
                final LaunchActionData launchAction = (LaunchActionData) nativeAction.getData(new LaunchActionData());
                return new LaunchAction(launchAction.getFilePath(), subActions);
            case 6:
                final UriActionData uriAction = (UriActionData) nativeAction.getData(new UriActionData());
                return new UriAction(uriAction.getUri(), subActions);
            case 10:
                final NamedActionData namedAction = (NamedActionData) nativeAction.getData(new NamedActionData());
                // The native named-action type is used as an ordinal into NamedActionType. An
                // index outside that enum's range throws ArrayIndexOutOfBoundsException instead of
                // falling through to the warning.
                return new NamedAction(NamedAction.NamedActionType.values()[namedAction.getNamedActionType()], namedAction.getName(), subActions);
            case 14:
                final JavaScriptActionData javascriptAction = (JavaScriptActionData) nativeAction.getData(new JavaScriptActionData());
                return new JavaScriptAction(javascriptAction.getScript(), subActions);
            case 13:
                // This action type reads no payload, so only the sub-actions are carried over.
                return new ImportDataAction(subActions);
            case 9:
                final HideActionData hideAction = (HideActionData) nativeAction.getData(new HideActionData());
                return nativeHideActionToAction(hideAction, subActions);
            case 11:
                final SubmitFormActionData submitFormAction = (SubmitFormActionData) nativeAction.getData(new SubmitFormActionData());
                return nativeSubmitFormActionToAction(submitFormAction, subActions);
            case 12:
                final ResetFormActionData resetFormAction = (ResetFormActionData) nativeAction.getData(new ResetFormActionData());
                return nativeResetFormActionToAction(resetFormAction, subActions);
            case 19:
                final RichMediaExecuteActionData richMediaExecuteAction = (RichMediaExecuteActionData) nativeAction.getData(new RichMediaExecuteActionData());
                // Target annotation id and configuration index both come from the payload's target
                // object; no sub-actions are passed to this constructor.
                return new RichMediaExecuteAction(richMediaExecuteAction.getTarget().getAnnotationId(), richMediaExecuteAction.getTarget().getConfigurationIndex());
            case 16:
                final RenditionActionData renditionAction = (RenditionActionData) nativeAction.getData(new RenditionActionData());
                // The raw rendition type goes through RenditionActionType.fromValue, and MIME type
                // and file path are read from the nested rendition object.
                return new RenditionAction(RenditionAction.RenditionActionType.fromValue(renditionAction.getActionType()),
                        renditionAction.getRendition().getMimeType(),
                        renditionAction.getRendition().getFilePath(),
                        renditionAction.getScreenAnnotationId());
            default:
                // Unknown codes leave the switch and reach the final return null instead of
                // throwing.
                Logger2.w(LOG_TAG, "Unsupported action type: " + ActionTypeNames.getName(nativeAction.getType()));
                break;
        }

        return null;
    }

    /**
     * Splits the hide action's items into two lists: annotation ids and form field names. Both
     * lists are sized to the item count, so neither needs to grow.
     */
    @NonNull
    private static Action nativeHideActionToAction(@NonNull HideActionData action, @Nullable List<Action> subActions) {
        List<Integer> annotations = new ArrayList<>(action.getCount());
        List<String> fields = new ArrayList<>(action.getCount());

        for (int i = 0; i < action.getCount(); ++i) {
            // Only positive ids are kept. For example, items with ids 5, 0 and -1 yield the list
            // [5].
            if (action.getItem(i).getAnnotationId() > 0) {
                annotations.add(action.getItem(i).getAnnotationId());
            }

            // The two checks are independent, so one item can add both an id and a field name, or
            // neither.
            if (action.getItem(i).getFieldName() != null) {
                fields.add(action.getItem(i).getFieldName());
            }
        }

        return new HideAction(action.isHidden(), annotations, fields, subActions);
    }

    /**
     * Collects the non-null field names in native order and reads one flag bit.
     */
    @NonNull
    private static Action nativeResetFormActionToAction(@NonNull ResetFormActionData action, @Nullable List<Action> subActions) {
        List<String> fields = new ArrayList<>(action.getFieldCount());

        for (int i = 0; i < action.getFieldCount(); ++i) {
            if (action.getField(i).getName() != null) {
                fields.add(action.getField(i).getName());
            }
        }

        // Only the lowest flag bit decides includeFields. For example, flags 0x0005 give true and
        // 0x0004 give false; all other bits are ignored here.
        final boolean includeFields = (action.getFlags() & 0x0001) != 0;

        return new ResetFormAction(fields, includeFields, subActions);
    }

    /**
     * Null field names are dropped, while the flags and version are passed through unchanged for
     * SubmitFormAction to interpret.
     */
    @NonNull
    private static Action nativeSubmitFormActionToAction(@NonNull SubmitFormActionData action, @Nullable List<Action> subActions) {
        List<String> fields = new ArrayList<>(action.getFieldCount());

        for (int i = 0; i < action.getFieldCount(); ++i) {
            if (action.getField(i).getName() != null) {
                fields.add(action.getField(i).getName());
            }
        }

        return new SubmitFormAction(action.getFlags(), fields, action.getVersion(), subActions);
    }

    /**
     * An input that already is an ArrayList is returned as the same instance, not a copy, so later
     * changes through either reference affect both. Any other list is copied in iteration order.
     */
    @Nullable
    public static <T> ArrayList<T> listToArrayList(@Nullable List<T> list) {
        if (list == null) {
            return null;
        }

        if (list instanceof ArrayList<?>) {
            return (ArrayList<T>) list;
        }

        return new ArrayList<>(list);
    }

    /**
     * Maps each native permission to the DocumentPermission with the same ordinal. The mapping
     * stays correct only while both enums declare their constants in the same order.
     */
    @Nullable
    public static EnumSet<DocumentPermission> nativePermissionsToPermissions(@Nullable final EnumSet<NativeDocumentPermissions> nativePermissions) {
        if (nativePermissions == null) {
            return null;
        }
        final ArrayList<DocumentPermission> temporaryArray = new ArrayList<>(nativePermissions.size());
        for (NativeDocumentPermissions nativePermission : nativePermissions) {
            temporaryArray.add(DocumentPermission.values()[nativePermission.ordinal()]);
        }

        // EnumSet.copyOf on an empty ordinary collection throws IllegalArgumentException, so an
        // empty input needs the noneOf branch.
        if (temporaryArray.isEmpty()) {
            return EnumSet.noneOf(DocumentPermission.class);
        } else {
            return EnumSet.copyOf(temporaryArray);
        }
    }

    /**
     * Reverse of nativePermissionsToPermissions, with the same ordinal rule and the same empty-set
     * guard.
     */
    @NonNull
    public static EnumSet<NativeDocumentPermissions> permissionsToNativePermissions(@NonNull final EnumSet<DocumentPermission> permissions) {
        final ArrayList<NativeDocumentPermissions> temporaryArray = new ArrayList<>(permissions.size());
        for (DocumentPermission permission : permissions) {
            temporaryArray.add(NativeDocumentPermissions.values()[permission.ordinal()]);
        }

        if (temporaryArray.isEmpty()) {
            return EnumSet.noneOf(NativeDocumentPermissions.class);
        } else {
            return EnumSet.copyOf(temporaryArray);
        }
    }

    /**
     * Null stays null. Otherwise each type is converted in order, duplicates included, into a new
     * list.
     */
    @Nullable
    public static ArrayList<NativeAnnotationType> annotationTypesToNativeAnnotationTypes(@Nullable final List<AnnotationType> annotationTypes) {
        if (annotationTypes == null) {
            return null;
        }

        final ArrayList<NativeAnnotationType> array = new ArrayList<>();
        for (AnnotationType type : annotationTypes) {
            array.add(annotationTypeToNativeAnnotationType(type));
        }

        return array;
    }

    /**
     * Like the three converters below, this relies on AnnotationType and NativeAnnotationType
     * listing constants in the same order. A null argument throws NullPointerException.
     */
    public static NativeAnnotationType annotationTypeToNativeAnnotationType(AnnotationType type) {
        return NativeAnnotationType.values()[type.ordinal()];
    }

    public static AnnotationType nativeAnnotationTypeToAnnotationType(NativeAnnotationType type) {
        return AnnotationType.values()[type.ordinal()];
    }

    /**
     * The FlatBuffers short is used directly as an AnnotationType ordinal. A negative value, or
     * one at or above the constant count, throws ArrayIndexOutOfBoundsException.
     */
    public static AnnotationType FBSAnnotationTypeToAnnotationType(short fbsType) {
        return AnnotationType.values()[fbsType];
    }

    /**
     * Form type mapping in both directions by matching ordinals, like the annotation type
     * converters.
     */
    @NonNull
    public static FormType nativeFormTypeToFormType(@NonNull NativeFormType nativeType) {
        return FormType.values()[nativeType.ordinal()];
    }

    @NonNull
    public static NativeFormType formTypeToNativeFormType(@NonNull FormType type) {
        return NativeFormType.values()[type.ordinal()];
    }

    /**
     * Media window type mapping by ordinal; this and windowTypeToNativeWindowType are inverses
     * while both enums stay aligned.
     */
    @NonNull
    public static com.pspdfkit.annotations.MediaWindowType nativeWindowTypeToWindowType(@NonNull NativeMediaWindowType type) {
        return MediaWindowType.values()[type.ordinal()];
    }

    @NonNull
    public static NativeMediaWindowType windowTypeToNativeWindowType(@NonNull MediaWindowType type) {
        return NativeMediaWindowType.values()[type.ordinal()];
    }

    /**
     * Like listToArrayList: a HashSet input is returned as the same instance, and any other set is
     * copied.
     */
    @Nullable
    public static <T> HashSet<T> setToHashSet(@Nullable Set<T> set) {
        if (set == null) {
            return null;
        }

        if (set instanceof HashSet<?>) {
            return (HashSet<T>) set;
        }

        return new HashSet<>(set);
    }

    /**
     * Only the minor version is inspected; the major version is not read. A minor version of 4
     * gives PDF_1_4, and 8 or higher throws IllegalArgumentException.
     */
    @NonNull
    public static PdfVersion nativePdfVersionToPdfVersion(@NonNull NativePDFVersion version) {
        switch (version.getMinorVersion()) {
            case 0:
                return PdfVersion.PDF_1_0;
            case 1:
                return PdfVersion.PDF_1_1;
            case 2:
                return PdfVersion.PDF_1_2;
            case 3:
                return PdfVersion.PDF_1_3;
            case 4:
                return PdfVersion.PDF_1_4;
            case 5:
                return PdfVersion.PDF_1_5;
            case 6:
                return PdfVersion.PDF_1_6;
            case 7:
                return PdfVersion.PDF_1_7;
            default:
                throw new IllegalArgumentException("Unrecognised version.");
        }
    }

    /**
     * Only crop and media boxes have native counterparts; any other PdfBox constant reaches the
     * throw.
     */
    @NonNull
    public static NativePDFBoxType pdfBoxToNativeBox(@NonNull PdfBox box) {
        switch (box) {
            case CROP_BOX:
                return NativePDFBoxType.CROPBOX;
            case MEDIA_BOX:
                return NativePDFBoxType.MEDIABOX;
        }
        throw new IllegalArgumentException("Unimplemented box type!");
    }

    /**
     * Decodes a FlatBuffers annotation list into handles for the given page, each paired with its
     * native type. Entry order is kept, and every handle gets the same pageIndex, since the buffer
     * carries only object ids.
     */
    public static List<Pair<NativeAnnotation, NativeAnnotationType>> deserializeFlatbufferAnnotations(byte[] data, int pageIndex) {
        // ByteBuffer.wrap shares the array instead of copying it, so the caller must not modify
        // data while the entries are read.
        NativeAnnotationList annotationList = NativeAnnotationList.getRootAsNativeAnnotationList(ByteBuffer.wrap(data));
        List<Pair<NativeAnnotation, NativeAnnotationType>> annotations = new ArrayList<>(annotationList.getEntriesCount());
        for (int i = 0; i < annotationList.getEntriesCount(); ++i) {
            final NativeAnnotationEntry annotationEntry = annotationList.getEntry(i);
            final short annotationTypeFbsValue = annotationEntry.getTypeValue();
            // The entry's type value indexes NativeAnnotationType directly, so the FlatBuffers
            // numbering must match that enum's declaration order.
            annotations.add(new Pair<>(new NativeAnnotation(annotationEntry.getObjectId(), pageIndex), NativeAnnotationType.values()[annotationTypeFbsValue]));
        }

        return annotations;
    }

    /**
     * Returns null for a null handle or when the manager returns no property bytes. Otherwise it
     * builds the subclass chosen by the given type, or by the type stored in the properties when
     * none is given.
     */
    @Nullable
    public static Annotation mapNativeAnnotationToAnnotation(@Nullable NativeAnnotation annotation,
                                                             @Nullable NativeAnnotationType type,
                                                             @NonNull NativeAnnotationManager annotationManager,
                                                             @NonNull NativeResourceManager resourceManager) {
        if (annotation == null) {
            return null;
        }

        final byte[] nativeAnnotationData = annotationManager.getProperties(annotation);
        // An empty array from getProperties is treated as no annotation rather than parsed.
        if (nativeAnnotationData.length == 0) {
            return null;
        }
        final NativeAnnotationProperties nativeAnnotationProperties = NativeAnnotationProperties.getRootAsNativeAnnotationProperties(ByteBuffer.wrap(nativeAnnotationData));

        Annotation result = null;
        AnnotationType annotationType = AnnotationType.UNDEFINED;
        // A caller-supplied type takes precedence; the type field in the properties is consulted
        // only when type is null.
        if (type == null) {
            annotationType = FBSAnnotationTypeToAnnotationType(nativeAnnotationProperties.getType());
        } else {
            annotationType = nativeAnnotationTypeToAnnotationType(type);
        }

        switch (annotationType) {
            case WIDGET:
                result = new WidgetAnnotation(nativeAnnotationProperties);
                break;
            case LINK:
                result = new LinkAnnotation(nativeAnnotationProperties);
                break;
            case INK:
                result = new InkAnnotation(nativeAnnotationProperties);
                break;
            case FREETEXT:
                result = new FreeTextAnnotation(nativeAnnotationProperties);
                break;
            case HIGHLIGHT:
                result = new HighlightAnnotation(nativeAnnotationProperties);
                break;
            case UNDERLINE:
                result = new UnderlineAnnotation(nativeAnnotationProperties);
                break;
            case SQUIGGLY:
                result = new SquigglyAnnotation(nativeAnnotationProperties);
                break;
            case STRIKEOUT:
                result = new StrikeOutAnnotation(nativeAnnotationProperties);
                break;
            case LINE:
                result = new LineAnnotation(nativeAnnotationProperties);
                break;
            case SQUARE:
                result = new SquareAnnotation(nativeAnnotationProperties);
                break;
            case CIRCLE:
                result = new CircleAnnotation(nativeAnnotationProperties);
                break;
            case POLYGON:
                result = new PolygonAnnotation(nativeAnnotationProperties);
                break;
            case POLYLINE:
                result = new PolylineAnnotation(nativeAnnotationProperties);
                break;
            case NOTE:
                result = new NoteAnnotation(nativeAnnotationProperties);
                break;
            case STAMP:
                // Stamp, screen and rich media annotations also need the resource that
                // resourceManager finds for this handle; the other kinds are built from properties
                // alone.
                result = new StampAnnotation(nativeAnnotationProperties, resourceManager.findResource(annotation));
                break;
            case SCREEN:
                result = new ScreenAnnotation(nativeAnnotationProperties, resourceManager.findResource(annotation));
                break;
            case RICHMEDIA:
                result = new RichMediaAnnotation(nativeAnnotationProperties, resourceManager.findResource(annotation));
                break;
            default:
                // Any type without its own case, including UNDEFINED, still yields an object, so a
                // non-empty property buffer never returns null.
                result = new UnknownAnnotation(nativeAnnotationProperties);
                break;
        }

        return result;
    }

    /**
     * Native rotation counts quarter turns: 0 to 3 map to 0, 90, 180 and 270 degrees, so 2 gives
     * 180.
     */
    public static int nativeRotationToDegrees(final int nativeRotation) {
        switch (nativeRotation) {
            case 0:
                return 0;
            case 1:
                return 90;
            case 2:
                return 180;
            case 3:
                return 270;
        }
        // Any value outside 0 to 3, for example 4 or -1, is treated as no rotation instead of
        // raising an error.
        return 0;
    }
}
