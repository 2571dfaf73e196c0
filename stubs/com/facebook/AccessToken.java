// Stand-in for the Facebook SDK's AccessToken: a plain token record; nobody is ever signed in here, so there is no current token.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;

public final class AccessToken {
    private final String token;
    private final String applicationId;
    private final String userId;
    private final Collection<String> permissions;
    private final Collection<String> declinedPermissions;
    private final AccessTokenSource source;
    private final Date expires;
    private final Date lastRefresh;
    private final Date dataAccessExpirationTime;

    /**
     * No checks here, unlike the Facebook SDK, which rejects a null or empty token, application ID
     * or user ID and copies permissions into unmodifiable sets.
     */
    public AccessToken(String accessToken, String applicationId, String userID, Collection<String> permissions,
                       Collection<String> declinedPermissions, AccessTokenSource accessTokenSource,
                       Date expirationTime, Date lastRefreshTime, Date dataAccessExpirationTime) {
        this.token = accessToken;
        this.applicationId = applicationId;
        this.userId = userID;
        this.permissions = permissions != null ? permissions : Collections.<String>emptyList();
        this.declinedPermissions = declinedPermissions != null ? declinedPermissions : Collections.<String>emptyList();
        this.source = accessTokenSource;
        this.expires = expirationTime;
        this.lastRefresh = lastRefreshTime;
        this.dataAccessExpirationTime = dataAccessExpirationTime;
    }

    /** Always null: Facebook sign-in is not available, so no user is signed in. */
    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public String getToken() { return token; }

    public String getApplicationId() { return applicationId; }

    public String getUserId() { return userId; }

    public Collection<String> getPermissions() { return permissions; }

    public Collection<String> getDeclinedPermissions() { return declinedPermissions; }

    public AccessTokenSource getSource() { return source; }

    public Date getExpires() { return expires; }

    public Date getLastRefresh() { return lastRefresh; }

    public Date getDataAccessExpirationTime() { return dataAccessExpirationTime; }
}
