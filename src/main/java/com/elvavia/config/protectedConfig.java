package com.elvavia.config;

/**
 * Per-app constants exposed through static getters. All of them are fixed at compile time.
 */
public class protectedConfig {
	
	
	// TODO Les IDs de votre application et de votre catalogue doivent être saisis ici :		
	
	// **** ID DU CATALOGUE ****
	// -------------------------
	private static final Integer ID_APPLICATION_ELVAVIA = 179;		
	
	// **** Gestion des paramètres de configuration pour l'application ****
	// --------------------------------------------------------------------
	
	// Url d'accès aux catalogues de documents : remplacer cette chaîne par l'adresse fournie
	private static final String URL_AUTH = "http://gateway.example";	
	
	// Importation de documents :  true si vous importez des documents , sinon false	
	private static final Boolean IMPORTS_ENABLED = false;
	
	// Synchronisation de documents stockés dans Internet (pour la compatibilité skeuomorph) : true si vous devez synchroniser des documents disponibles dans internet et que cette app est créée en mode catalogue bonus, sinon false (choisir false pour une app mode catalogue normal)	
	private static final Boolean BONUS_ENABLED = false;
	
	// Achat de documents via système de billing Play Store: true si vous vendez des documents via Play Store, sinon false (choisir false pour une app mode catalogue normal)	
	private static final Boolean BILLING_ENABLED = false;
	
	// Préparation du lancement de Play Store (nécessaire avant d'utiliser le SDK billing) : 
	// true si vous gérez des achats de documents et que la vente se fait via le système de billing de Play Store, sinon false	
	private static final Boolean PREPARE_PURCHASES = BILLING_ENABLED;
	/**
	 * Both purchase flags follow BILLING_ENABLED, so turning billing on also enables purchase
	 * preparation and synchronization.
	 */
	private static final Boolean SYNCHRONIZE_PURCHASES = BILLING_ENABLED;
	
	// Hide IMM Search : true if IMM search should be hidden (i.e. there is also a Local Search capability)
	private static final Boolean IMM_SEARCH_ENABLED = false;
	
	// Saisissez le mot clé de cryptage pour l'application :
	
	private static final String DRM_SPECIAL_KEY = "TO_BE_COMPUTED";

	// getters
	
	public final static Boolean getImportsEnabled() {
		// The getters return boxed values built from constants. They are never null, so callers
		// can unbox them directly.
		return IMPORTS_ENABLED;
	}

	public final static Boolean getBonusEnabled() {
		return BONUS_ENABLED;
	}

	public final static Boolean getBillingEnabled() {
		return BILLING_ENABLED;
	}
	public final static Boolean getPreparePurchases() {
		return PREPARE_PURCHASES;
	}

	public final static Boolean getSynchronizePurchases() {
		return SYNCHRONIZE_PURCHASES;
	}

	public final static Integer getImmAppId() {
		return ID_APPLICATION_ELVAVIA;
	}
	
	public final static Boolean getIMMSearchEnabled()
	{
		return IMM_SEARCH_ENABLED;
	}
	
	public final static String getDrmSpecialkey()
	{
		return DRM_SPECIAL_KEY;
	}
	
	// ---------------------------------------------------------------------------

	public final static String getUrl_auth() {
		return URL_AUTH;
	}


}
