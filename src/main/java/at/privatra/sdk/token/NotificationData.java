/*
 * Holds a notification's title, body, type and callback path, which never change after
 * construction; handleNotification builds one only after the type has matched a BCNotificationType
 * constant.
 */
package at.privatra.sdk.token;

final class NotificationData {

    private String title;
    private String body;
    private BCNotificationType type;
    private String callbackPath;

    protected NotificationData(String title, String body, BCNotificationType type, String callbackPath) {
        this.title = title;
        this.body = body;
        this.type = type;
        this.callbackPath = callbackPath;
    }

    protected String getCallbackPath() {
        return callbackPath;
    }

    protected String getBody() {
        return body;
    }

    protected BCNotificationType getType() {
        return type;
    }

    protected String getTitle() {
        return title;
    }

}
