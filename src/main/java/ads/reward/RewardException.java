/*
 * Checked exception carrying only a message, with no cause attached.
 */
package ads.reward;

public final class RewardException extends Exception{
	public RewardException(String message){
		super(message);
	}
}
