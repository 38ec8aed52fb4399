// Stand-in for rorbin's BadgeView Badge interface: the badge calls the app makes.
package q.rorbin.badgeview;

public interface Badge {
    Badge setBadgeNumber(int badgeNum);

    Badge setBadgeText(String badgeText);

    Badge setBadgeBackgroundColor(int color);

    Badge setBadgeGravity(int gravity);

    int getBadgeGravity();

    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);
}
