package com.pspdfkit.document;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): what a document's security settings permit (the stand-in reads none), in the order of NativeDocumentPermissions. */
public enum DocumentPermission {}
