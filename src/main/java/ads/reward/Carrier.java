package ads.reward;

/**
 * Constant names must match the MARKET meta-data value exactly, because RewardConfig resolves it
 * with valueOf.
 */
enum Carrier {

	/**
	 * docomo
	 */
	DOCOMO,

	/**
	 * softbank
	 */
	SOFTBANK, 

	/**
	 * au
	 */
	AU, 

	/**
	 * google play
	 */
	GOOGLE,
}
