package com.pspdfkit.annotations;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): where a media annotation plays (the stand-in plays none), in the order of NativeMediaWindowType. */
public enum MediaWindowType {}
