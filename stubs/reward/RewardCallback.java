// Offline stand-in for the rewarded-video ad module's callback type.
package reward;

public interface RewardCallback {
    void onRewardEarned();
}
