package com.pspdfkit.forms;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): the kinds of form field (the stand-in reads no forms), in the order of NativeFormType. */
public enum FormType {}
