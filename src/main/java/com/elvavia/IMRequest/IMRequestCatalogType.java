/*
 * Converts catalog request types to and from their enum names, turning any unknown input into one
 * of the two values.
 */
package com.elvavia.IMRequest;

public class IMRequestCatalogType {

	public static enum CatalogRequestType {
		IMCatalogRequestTypeDocumentByPublication, IMCatalogRequestTypeAllDocument
	}

	public static Enum<CatalogRequestType> stringToEnum(String typeRequest) {
		CatalogRequestType result;
		// Only the exact AllDocument name matches; any other string gives DocumentByPublication,
		// and null throws NullPointerException.
		if (typeRequest.equals("IMCatalogRequestTypeAllDocument")) {
			result = CatalogRequestType.IMCatalogRequestTypeAllDocument;
		} else
			result = CatalogRequestType.IMCatalogRequestTypeDocumentByPublication;
		return result;
	}

	public static String enumToString(Enum<?> typeRequest) {
		String result;
		// Any value other than DocumentByPublication, including null, gives the AllDocument name.
		if (typeRequest == CatalogRequestType.IMCatalogRequestTypeDocumentByPublication) {
			result = "IMCatalogRequestTypeDocumentByPublication";
		} else
			result = "IMCatalogRequestTypeAllDocument";
		return result;
	}
	
}
