package com.pspdfkit.framework;

/**
 * Stand-in for PSPDFKit (a commercial PDF renderer, not served): the licence the renderer runs under. This
 * stand-in's licence allows no annotation editing, so what it gates stays closed.
 */
public final class Licensing {

    private static final License LICENSE = new License();

    private Licensing() {
    }

    public static License getLicense() {
        return LICENSE;
    }

    public static final class License {

        private License() {
        }

        /** Always refused. */
        public boolean canEditAnnotations() {
            return false;
        }
    }
}
