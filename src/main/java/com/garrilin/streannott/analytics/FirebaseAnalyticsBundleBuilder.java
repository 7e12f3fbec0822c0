/*
 * Collects analytics event parameters into two parallel containers and dispatches them: an Android
 * Bundle sent to Firebase through AppController, and a Segment Properties map sent with the
 * Segment client. Chained append methods each write one key, some to both containers and most only
 * to Segment, and many skip empty strings. appendAllRequiredParams and appendAllUserParams add
 * shared app, reseller and stored-user fields. The sendSegment methods call these appenders in a
 * fixed order and then call track, screen, identify or group. Both containers are instance fields
 * that are never cleared, so a second send from the same instance would carry every key added
 * earlier.
 */
package com.garrilin.streannott.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;
import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.storage.user.UserDatabaseProvider;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.Date;

/**
 * Fluent builder: every append method returns this, so calls chain, for example new
 * FirebaseAnalyticsBundleBuilder().appendScreen(s).appendCategoryId(id).buildAndSend(event).
 * Writing a key twice keeps the last value, because both containers are keyed maps.
 */
public class FirebaseAnalyticsBundleBuilder {

    /**
     * Firebase parameters; only buildAndSend reads this Bundle, so keys placed here matter only
     * for events dispatched that way.
     */
    private Bundle bundle = new Bundle();
    /**
     * Segment parameters shared by every append and send method except
     * sendSegmentScreenVisitedEvent, which builds its own local map. Appenders reassign the field
     * to whatever putValue returns, so the chain always continues on the reference the library
     * hands back.
     */
    private Properties properties = new Properties();

    /**
     * Both containers start empty through their field initializers, so a fresh instance is how a
     * new event starts with no leftover keys.
     */
    public FirebaseAnalyticsBundleBuilder() {
    }

    /**
     * Sends to both back ends under the same event name: Firebase always, Segment unless the name
     * exactly matches one of the three excluded names (String.equals is case-sensitive). A null
     * event throws a NullPointerException at the first equals call, which runs only after
     * sendFirebaseAnalyticsLog has been called.
     */
    public void buildAndSend(String event) {
        AppController.sendFirebaseAnalyticsLog(event, bundle);

        // Screen, inside ad and inside live events go to Firebase only
        if (!event.equals("OpenScreen")
                && !event.equals("PlayInsideAd")
                && !event.equals("StartInsideLiveEvent")) {
            // Segment receives properties, which can hold keys with no Bundle counterpart, such as
            // those from appendSessionId or appendCategory. Firebase only gets keys from appenders
            // that also write the bundle.
            Analytics.with(AppController.getInstance()).track(event, properties);
        }
    }

    /**
     * Writes the same "Screen" key to both containers. The capital S makes it a different key from
     * the lowercase "screen" written by appendSegmentScreen.
     */
    public FirebaseAnalyticsBundleBuilder appendScreen(String screen) {
        properties = properties.putValue("Screen", screen);
        bundle.putString("Screen", screen);
        return this;
    }

    /**
     * Generic pair: writes any caller-chosen key to both containers, so it can replace a value set
     * by a dedicated appender. For example, appendScreen("CategoryId", x) overwrites an earlier
     * appendCategoryId value.
     */
    public FirebaseAnalyticsBundleBuilder appendScreen(String name, String value) {
        properties = properties.putValue(name, value);
        bundle.putString(name, value);
        return this;
    }

    /**
     * The dual-write appenders from here to appendPlayProgress store the value under the same key
     * in both containers unless noted. None of them checks for null or empty input.
     */
    public FirebaseAnalyticsBundleBuilder appendCategoryId(String categoryId) {
        bundle.putString("CategoryId", categoryId);
        properties = properties.putValue("CategoryId", categoryId);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendCategoryName(String categoryName) {
        bundle.putString("CategoryName", categoryName);
        properties = properties.putValue("CategoryName", categoryName);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendBannerId(String bannerId) {
        bundle.putString("BannerId", bannerId);
        properties = properties.putValue("BannerId", bannerId);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendBannerName(String bannerName) {
        bundle.putString("BannerName", bannerName);
        properties = properties.putValue("BannerName", bannerName);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendVodId(String vodId) {
        bundle.putString("VodId", vodId);
        properties = properties.putValue("VodId", vodId);

        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendVodName(String vodName) {
        bundle.putString("VodName", vodName);
        properties = properties.putValue("VodName", vodName);

        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendServiceId(String serviceId) {
        bundle.putString("ServiceId", serviceId);
        properties = properties.putValue("ServiceId", serviceId);

        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendServiceName(String serviceName) {
        bundle.putString("ServiceName", serviceName);
        properties = properties.putValue("ServiceName", serviceName);

        return this;
    }

    /**
     * Bundle gets "ContentType" but Segment gets "type", the same key appendSegmentType writes, so
     * whichever of the two runs later decides the Segment value.
     */
    public FirebaseAnalyticsBundleBuilder appendContentType(String contentType) {
        bundle.putString("ContentType", contentType);
        properties = properties.putValue("type", contentType);

        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendContentID(String contentID) {
        bundle.putString("ContentID", contentID);
        properties = properties.putValue("ContentID", contentID);

        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendId(String id) {
        bundle.putString("Id", id);
        properties = properties.putValue("Id", id);

        return this;
    }

    /**
     * Lowercase "id" is a separate key from the "Id" written by appendId, because keys compare
     * case-sensitively; calling both sends two entries.
     */
    public FirebaseAnalyticsBundleBuilder appendNotificationId(String id) {
        bundle.putString("id", id);
        properties = properties.putValue("id", id);

        return this;
    }

    /**
     * Lowercase "url", paired with appendNotificationId by sendSegmentOpenNotification.
     */
    public FirebaseAnalyticsBundleBuilder appendNotificationUrl(String url) {
        bundle.putString("url", url);
        properties = properties.putValue("url", url);

        return this;
    }

    /**
     * "Type" with a capital T, distinct from the "type" key of appendContentType and
     * appendSegmentType.
     */
    public FirebaseAnalyticsBundleBuilder appendType(String type) {
        bundle.putString("Type", type);
        properties = properties.putValue("Type", type);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendClickActionURL(String clickActionURL) {
        bundle.putString("ClickActionURL", clickActionURL);
        properties = properties.putValue("ClickActionURL", clickActionURL);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendContentName(String contentName) {
        bundle.putString("ContentName", contentName);
        properties = properties.putValue("ContentName", contentName);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendNewsId(String newsId) {
        bundle.putString("NewsId", newsId);
        properties = properties.putValue("NewsId", newsId);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendNewsTitle(String newsTitle) {
        bundle.putString("NewsTitle", newsTitle);
        properties = properties.putValue("NewsTitle", newsTitle);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendAction(String action) {
        bundle.putString("Action", action);
        properties = properties.putValue("Action", action);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendLoginType(String loginType) {
        bundle.putString("LoginType", loginType);
        properties = properties.putValue("LoginType", loginType);
        return this;
    }

    /**
     * The artist is stored under "ContentSongArtist", not under a key named after the parameter.
     */
    public FirebaseAnalyticsBundleBuilder appendSongArtist(String artistName) {
        bundle.putString("ContentSongArtist", artistName);
        properties = properties.putValue("ContentSongArtist", artistName);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendSongTitle(String songTitle) {
        bundle.putString("ContentSongTitle", songTitle);
        properties = properties.putValue("ContentSongTitle", songTitle);
        return this;
    }

    /**
     * The Bundle stores a real boolean via putBoolean rather than a string, so Firebase receives a
     * boolean-typed parameter.
     */
    public FirebaseAnalyticsBundleBuilder appendIsLiked(boolean likeStatus) {
        bundle.putBoolean("ContentIsLiked", likeStatus);
        properties.putValue("ContentIsLiked", likeStatus);
        return this;
    }

    /**
     * "userId" is also written by appendSegmentUserId and by appendAllRequiredParams through this
     * method. The last call wins in properties, and only this method touches the bundle.
     */
    public FirebaseAnalyticsBundleBuilder appendUserId(String userId) {
        bundle.putString("userId", userId);
        properties = properties.putValue("userId", userId);
        return this;
    }

    /**
     * Progress arrives as a preformatted string; no numeric conversion happens here.
     */
    public FirebaseAnalyticsBundleBuilder appendPlayProgress(String progress) {
        bundle.putString("Progress", progress);
        properties = properties.putValue("Progress", progress);
        return this;
    }

    /**
     * Segment-only from here on: the remaining appenders, except appendAdAction, write properties
     * and leave the bundle untouched. The reseller id is a fixed literal, not read from the
     * reseller record that appendCountry uses.
     */
    public FirebaseAnalyticsBundleBuilder appendSegmentResellerId() {
        properties = properties.putValue("resellerId", "YOUR_RESELLER_ID");
        return this;
    }

    /**
     * Same "userId" key as appendUserId, but without the bundle write.
     */
    public FirebaseAnalyticsBundleBuilder appendSegmentUserId(String userId) {
        properties = properties.putValue("userId", userId);
        return this;
    }

    /**
     * Empty or null session ids are skipped, so an earlier session_id survives a later empty call.
     * For example, appendSessionId("abc").appendSessionId("") leaves "abc".
     */
    public FirebaseAnalyticsBundleBuilder appendSessionId(String sessionId) {
        if (!TextUtils.isEmpty(sessionId)) {
            properties = properties.putValue("session_id", sessionId);
        }
        return this;
    }

    /**
     * Reads the generated session id from SharedPreferencesHelper with no empty check, unlike the
     * one-argument overload, and writes whatever it returns.
     */
    public FirebaseAnalyticsBundleBuilder appendSessionId() {
        properties = properties.putValue("session_id", SharedPreferencesHelper.getGeneratedSessionId());
        return this;
    }

    /**
     * This method and appendContentAssetId both write "content_asset_id", so they are
     * interchangeable.
     */
    public FirebaseAnalyticsBundleBuilder appendAssetId(String assetId) {
        properties = properties.putValue("content_asset_id", assetId);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendContentAssetId(String assetId) {
        properties = properties.putValue("content_asset_id", assetId);
        return this;
    }

    /**
     * The title is added only when non-empty, so callers may pass null without adding the key.
     */
    public FirebaseAnalyticsBundleBuilder appendTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            properties = properties.putValue("title", title);
        }
        return this;
    }

    /**
     * No empty check: the description is written even when null or "".
     */
    public FirebaseAnalyticsBundleBuilder appendDescription(String description) {
        properties = properties.putValue("description", description);
        return this;
    }

    /**
     * Empty seasons are skipped. appendSeasonId, which writes "season_id", has no such check.
     */
    public FirebaseAnalyticsBundleBuilder appendSeason(String season) {
        if (!TextUtils.isEmpty(season)) {
            properties = properties.putValue("season", season);
        }
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendSeasonId(String seasonId) {
        properties = properties.putValue("season_id", seasonId);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendEpisode(String episode) {
        properties = properties.putValue("episode", episode);
        return this;
    }

    /**
     * Numeric appenders keep the int type and do no unit conversion, so callers scale values
     * before passing them, as the playing events do with the division by 1000.
     */
    public FirebaseAnalyticsBundleBuilder appendPosition(int position) {
        properties = properties.putValue("position", position);
        return this;
    }

    /**
     * Called only when the caller's seek position is not -1, as checked in
     * sendSegmentPlaybackSeekEvent.
     */
    public FirebaseAnalyticsBundleBuilder appendSeekPosition(int from) {
        properties = properties.putValue("seek_position", from);
        return this;
    }

    /**
     * Stored as received. The content-playing, playback-playing and playback-error methods divide
     * by 1000 before calling; the seek, watched and ad events pass their value unchanged.
     */
    public FirebaseAnalyticsBundleBuilder appendTotalLength(int totalLength) {
        properties = properties.putValue("total_length", totalLength);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendVideoPlayer(String videoPlayer) {
        properties = properties.putValue("video_player", videoPlayer);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendFullScreen(boolean fullScreen) {
        properties = properties.putValue("full_screen", fullScreen);
        return this;
    }

    /**
     * The layout, category, series and series-id appenders all skip empty values, so callers may
     * pass null or "" without adding the key.
     */
    public FirebaseAnalyticsBundleBuilder appendLayout(String layout) {
        if (!TextUtils.isEmpty(layout)) {
            properties = properties.putValue("layout", layout);
        }
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendCategory(String category) {
        if (!TextUtils.isEmpty(category)) {
            properties = properties.putValue("category", category);
        }
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendSeries(String series) {
        if (!TextUtils.isEmpty(series)) {
            properties = properties.putValue("series", series);
        }
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendSeriesId(String seriesId) {
        if (!TextUtils.isEmpty(seriesId)) {
            properties = properties.putValue("series_id", seriesId);
        }
        return this;
    }

    /**
     * Writes "type", shared with appendContentType; the later of the two calls decides the value.
     */
    public FirebaseAnalyticsBundleBuilder appendSegmentType(String type) {
        properties = properties.putValue("type", type);
        return this;
    }

    /**
     * Liked status and wishlist status share the "status" key, so one event can carry only one of
     * them.
     */
    public FirebaseAnalyticsBundleBuilder appendContentLiked(boolean isContentLiked) {
        properties = properties.putValue("status", isContentLiked);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendContentAddedToWishlist(boolean isAddedToWishlist) {
        properties = properties.putValue("status", isAddedToWishlist);
        return this;
    }

    /**
     * Float bitrate. Callers pass bandwidth / 1000.0F, so 2500000 becomes 2500.0 and 2500500
     * becomes 2500.5, keeping the fraction that integer division would drop.
     */
    public FirebaseAnalyticsBundleBuilder appendSegmentBitrate(float bitrate) {
        properties = properties.putValue("bitrate", bitrate);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendSegmentFramerate(int framerate) {
        properties = properties.putValue("framerate", framerate);
        return this;
    }

    /**
     * Platform is always the fixed string "Android".
     */
    public FirebaseAnalyticsBundleBuilder appendPlatform() {
        properties = properties.putValue("platform", "Android");
        return this;
    }

    /**
     * The int form converts the flag to a boolean by exact comparison with 1: 1 gives true, while
     * 0, 2 or -1 give false.
     */
    public FirebaseAnalyticsBundleBuilder appendLivestream(int isLive) {
        properties = properties.putValue("livestream", isLive == 1);
        return this;
    }

    /**
     * Boolean overload for callers that already hold a boolean, such as
     * sendSegmentAdEventInPlayer.
     */
    public FirebaseAnalyticsBundleBuilder appendLivestream(boolean isLive) {
        properties = properties.putValue("livestream", isLive);
        return this;
    }

    /**
     * Whole seconds, used both for watched time and for application active time.
     */
    public FirebaseAnalyticsBundleBuilder appendSeconds(int seconds) {
        properties = properties.putValue("seconds", seconds);
        return this;
    }

    /**
     * Reads the basic reseller from the app database and adds "country" only when a reseller
     * exists and its country is non-empty; otherwise the key is absent.
     */
    public FirebaseAnalyticsBundleBuilder appendCountry() {
        BasicResellerDTO reseller = AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller();
        if (reseller != null && !TextUtils.isEmpty(reseller.getCountry())) {
            properties = properties.putValue("country", AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller().getCountry());
        }
        return this;
    }

    /**
     * Empty methods are skipped; sendSegmentPlaybackError passes its method argument through here.
     */
    public FirebaseAnalyticsBundleBuilder appendMethod(String method) {
        if(!TextUtils.isEmpty(method)){
            properties = properties.putValue("method", method);
        }
        return this;
    }

    /**
     * Uses only the first stored email, and only when the user exists, the list is non-null and
     * non-empty, and that first entry is non-empty. Otherwise no "email" key is written.
     */
    public FirebaseAnalyticsBundleBuilder appendEmail() {
        UserDTO user = UserDatabaseProvider.provideUserDataSource().getUser();
        if (user != null && user.getEmails() != null && user.getEmails().size() != 0 && !TextUtils.isEmpty(user.getEmails().get(0))) {
            String email = user.getEmails().get(0);
            properties = properties.putValue("email", email);
        }
        return this;
    }

    /**
     * The app session id comes from SharedPreferencesHelper and is written unconditionally, with
     * put instead of putValue, into the same map.
     */
    public FirebaseAnalyticsBundleBuilder appendAppSessionId() {
        properties.put("app_session_id", SharedPreferencesHelper.getAppSessionId());
        return this;
    }

    /**
     * The ad appenders skip empty values; the ad send methods fill them from an InsideAd's id,
     * name and type.
     */
    public FirebaseAnalyticsBundleBuilder appendAdAssetId(String assetId) {
        if (!TextUtils.isEmpty(assetId)) {
            properties.put("ad_asset_id", assetId);
        }
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendAdName(String adName) {
        if (!TextUtils.isEmpty(adName)) {
            properties.put("ad_name", adName);
        }
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendAdType(String adType) {
        if (!TextUtils.isEmpty(adType)) {
            properties.put("ad_type", adType);
        }
        return this;
    }

    /**
     * The Segment banner and screen keys are lowercase with underscores and, unlike appendBannerId
     * or appendScreen, never reach the bundle.
     */
    public FirebaseAnalyticsBundleBuilder appendSegmentBannerId(String bannerId) {
        properties.put("banner_id", bannerId);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendSegmentBannerName(String bannerName) {
        properties.put("banner_name", bannerName);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendSegmentScreen(String screen) {
        properties.put("screen", screen);
        return this;
    }

    /**
     * Writes lowercase "action" to both containers, a different key from the "Action" set by
     * appendAction.
     */
    public FirebaseAnalyticsBundleBuilder appendAdAction(String action) {
        bundle.putString("action", action);
        properties = properties.putValue("action", action);
        return this;
    }

    /**
     * The profile appenders read the stored user again on each call. Each adds its key only when
     * the user and its email list exist and the field is non-empty, so a user with a null email
     * list contributes no name, username, city or phone.
     */
    public FirebaseAnalyticsBundleBuilder appendFirstName() {
        UserDTO user = UserDatabaseProvider.provideUserDataSource().getUser();
        if (user != null && user.getEmails() != null && !TextUtils.isEmpty(user.getFirstname())) {
            properties = properties.putValue("first_name", user.getFirstname());
        }
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendLastName() {
        UserDTO user = UserDatabaseProvider.provideUserDataSource().getUser();
        if (user != null && user.getEmails() != null && !TextUtils.isEmpty(user.getLastname())) {
            properties = properties.putValue("last_name", user.getLastname());
        }
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendUsername() {
        UserDTO user = UserDatabaseProvider.provideUserDataSource().getUser();
        if (user != null && user.getEmails() != null && !TextUtils.isEmpty(user.getUsername())) {
            properties = properties.putValue("username", user.getUsername());
        }
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendCity() {
        UserDTO user = UserDatabaseProvider.provideUserDataSource().getUser();
        if (user != null && user.getEmails() != null && !TextUtils.isEmpty(user.getCity())) {
            properties = properties.putValue("city", user.getCity());
        }
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendPhone() {
        UserDTO user = UserDatabaseProvider.provideUserDataSource().getUser();
        if (user != null && user.getEmails() != null && !TextUtils.isEmpty(user.getPhone())) {
            properties = properties.putValue("phone", user.getPhone());
        }
        return this;
    }

    /**
     * Channel id and name are written without empty checks; the chat events fill them with the
     * asset id and title.
     */
    public FirebaseAnalyticsBundleBuilder appendChannelId(String channelId) {
        properties = properties.putValue("channel_id", channelId);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendChannelName(String name) {
        properties = properties.putValue("channel_name", name);
        return this;
    }

    /**
     * Empty messages are skipped. Both the notification body and chat text go through here under
     * the "message" key.
     */
    public FirebaseAnalyticsBundleBuilder appendMessage(String message) {
        if(!TextUtils.isEmpty(message)){
            properties = properties.putValue("message", message);
        }
        return this;
    }

    /**
     * The inside-live id has no empty check, while the user id and join method below do.
     */
    public FirebaseAnalyticsBundleBuilder appendInsideLiveId(String insideLiveId) {
        properties = properties.putValue("inside_live_id", insideLiveId);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendInsideLiveUserId(String insideLiveUserId) {
        if(!TextUtils.isEmpty(insideLiveUserId)){
            properties = properties.putValue("inside_live_user_id", insideLiveUserId);
        }
        return this;
    }

    /**
     * The join method is stored under "user_joined_using", not "method".
     */
    public FirebaseAnalyticsBundleBuilder appendJoinMethod(String joinMethod) {
        if(!TextUtils.isEmpty(joinMethod)){
            properties = properties.putValue("user_joined_using", joinMethod);
        }
        return this;
    }

    /**
     * The app version is a hard-coded literal, repeated in sendSegmentScreenVisitedEvent,
     * sendSegmentIdentify and sendSegmentGroup, so all four must change together to stay
     * consistent.
     */
    public FirebaseAnalyticsBundleBuilder appendAppVersion() {
        properties = properties.putValue("app_version", "3.8.53");
        return this;
    }

    /**
     * The app name comes from the R.string.app_name resource through the application context of
     * the AppController instance.
     */
    public FirebaseAnalyticsBundleBuilder appendAppName() {
        properties = properties.putValue("app_name", AppController.getInstance().getApplicationContext().getString(R.string.app_name));

        return this;
    }

    /**
     * Boolean preroll flag; the ad events outside the player always pass false.
     */
    public FirebaseAnalyticsBundleBuilder appendIsPreroll(boolean isPrerollAd) {
        properties = properties.putValue("is_preroll_ad", isPrerollAd);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendAdErrorMessage(String message) {
        if(!TextUtils.isEmpty(message)){
            properties = properties.putValue("error_message", message);
        }
        return this;
    }

    /**
     * Empty codes are skipped; sendSegmentOpenNotification uses this for the notification code.
     */
    public FirebaseAnalyticsBundleBuilder appendCode(String code) {
        if(!TextUtils.isEmpty(code)){
            properties = properties.putValue("code", code);
        }
        return this;
    }

    /**
     * Adds the shared fields before the event-specific ones: reseller id, app name, app session
     * id, country, platform and app version. The user id is added only when
     * SharedPreferencesHelper holds a non-empty one, and it goes through appendUserId, so it also
     * lands in the bundle. Returns void, so it cannot sit inside a chain, and later appenders can
     * overwrite any of these keys.
     */
    public void appendAllRequiredParams() {
        appendSegmentResellerId();
        appendAppName();
        appendAppSessionId();

        if (!TextUtils.isEmpty(SharedPreferencesHelper.getUserId()))
            appendUserId(SharedPreferencesHelper.getUserId());

        appendCountry();
        appendPlatform();
        appendAppVersion();
    }

    /**
     * Adds the stored-profile fields. Each appender re-reads the user and may add nothing, so the
     * resulting key set depends on which profile fields are filled.
     */
    public void appendAllUserParams() {
        appendFirstName();
        appendLastName();
        appendUsername();
        appendCity();
        appendEmail();
        appendPhone();
        appendGender();
    }

    /**
     * Maps the numeric gender: 0 to "male", 1 to "female", and any other value to "other"; every
     * branch overwrites the initial "male". Nothing is written when there is no user or the gender
     * is null.
     */
    public FirebaseAnalyticsBundleBuilder appendGender() {
        UserDTO user = UserDatabaseProvider.provideUserDataSource().getUser();
        if (user != null && user.getGender() != null) {
            String gender = "male";
            if (user.getGender() == 0) {
                gender = "male";
            } else if (user.getGender() == 1) {
                gender = "female";
            } else {
                gender = "other";
            }
            properties = properties.putValue("gender", gender);
        }
        return this;
    }

    /**
     * Builds a content-playing event from the shared fields, the asset id, optional title and
     * season, position, series, layout, category and stream metrics, then tracks eventName. For
     * example, with isLive 0, totalLength 125500 and bandwidth 3000000, total_length is 125
     * (integer division), bitrate is 3000.0 and livestream is false.
     */
    public void sendSegmentContentPlayingEvent(String eventName, String userId, String sessionId,
                                               String assetId, String title, String description,
                                               String season, String seriesId, String series, int position, int totalLength,
                                               boolean fullscreen, String videoPlayer, String layout, String category,
                                               int bandwidth, int framerate, int isLive) {
        appendAllRequiredParams();
        appendAssetId(assetId);

        if (!TextUtils.isEmpty(title)) {
            appendTitle(title);
        }

        if (!TextUtils.isEmpty(season)) {
            appendSeason(season);
        }

        appendPosition(position);

        // Total length is sent only when isLive is exactly 0; any other value, including 1, leaves
        // total_length out.
        if (isLive == 0) {
            appendTotalLength(totalLength / 1000);
        }
        appendSeriesId(seriesId);
        appendSeries(series);
        appendFullScreen(fullscreen);
        appendVideoPlayer(videoPlayer);
        appendLayout(layout);
        appendCategory(category);
        appendSegmentBitrate(bandwidth / 1000.0F);
        appendSegmentFramerate(framerate);
        appendLivestream(isLive);
        // Tracks with the accumulated properties, then passes the same map to SegmentDebugger, so
        // both see every key added so far on this instance.
        Analytics.with(AppController.getInstance()).track(eventName, properties);
        SegmentDebugger.logSegmentEvent(eventName, properties);
    }

    /**
     * Playback-playing event. Like the content-playing event, but the session id is passed in (and
     * skipped when empty), and no title, season or series is added.
     */
    public void sendSegmentPlaybackPlayingEvent(String eventName, String sessionId, String userId, String assetId, int position, int totalLength,
                                                String videoPlayer, String layout, String category, int bandwidth, int framerate, int isLive) {
        appendAllRequiredParams();
        appendSessionId(sessionId);
        appendContentAssetId(assetId);
        appendPosition(position);

        if (isLive == 0) {
            appendTotalLength(totalLength / 1000);
        }

        appendVideoPlayer(videoPlayer);
        appendSegmentBitrate(bandwidth / 1000.0F);
        appendSegmentFramerate(framerate);
        appendLayout(layout);
        appendCategory(category);
        appendLivestream(isLive);

        Analytics.with(AppController.getInstance()).track(eventName, properties);
        SegmentDebugger.logSegmentEvent(eventName, properties);
    }

    /**
     * Error variant of the playback event. The session id is the generated one from preferences
     * rather than a parameter, and email, method and title are added; an empty method or title is
     * skipped.
     */
    public void sendSegmentPlaybackError(String eventName, String assetId, int position, int totalLength,
                                         String videoPlayer, String layout, String category, int bandwidth,
                                         int framerate, int isLive, String method, String title) {
        appendAllRequiredParams();
        appendSessionId(SharedPreferencesHelper.getGeneratedSessionId());
        appendContentAssetId(assetId);
        appendPosition(position);

        if (isLive == 0) {
            appendTotalLength(totalLength / 1000);
        }

        appendVideoPlayer(videoPlayer);
        appendSegmentBitrate(bandwidth / 1000.0F);
        appendSegmentFramerate(framerate);
        appendLayout(layout);
        appendCategory(category);
        appendLivestream(isLive);
        appendEmail();
        appendMethod(method);
        appendTitle(title);

        Analytics.with(AppController.getInstance()).track(eventName, properties);
        SegmentDebugger.logSegmentEvent(eventName, properties);
    }

    /**
     * Seek event. Total length is sent as received, without division by 1000, and is included
     * whatever the live state. seek_position is omitted when seekPosition is -1. Unlike most send
     * methods, this one does not call SegmentDebugger.
     */
    public void sendSegmentPlaybackSeekEvent(String eventName, String userId, String sessionId, String assetId,
                                             int position, int seekPosition, int totalLength, String videoPlayer) {
        appendAllRequiredParams();
        appendContentAssetId(assetId);
        appendPosition(position);

        if (seekPosition != -1) {
            appendSeekPosition(seekPosition);
        }

        appendTotalLength(totalLength);
        appendVideoPlayer(videoPlayer);

        Analytics.with(AppController.getInstance()).track(eventName, properties);
    }

    /**
     * Watched event: session id and title are skipped when empty, total length is sent as
     * received, and the watched seconds go under "seconds".
     */
    public void sendSegmentVideoContentWatchedEvent(String eventName, String sessionId, String title, int position, int seconds,
                                                    int totalLength, int isLive) {
        appendAllRequiredParams();
        appendSessionId(sessionId);
        appendTitle(title);
        appendPosition(position);
        appendTotalLength(totalLength);
        appendSegmentResellerId();
        // livestream is true only for 1. The "platform" key itself is always "Android", set by
        // appendAllRequiredParams.
        appendLivestream(isLive);
        appendSeconds(seconds);
        Analytics.with(AppController.getInstance()).track(eventName, properties);
        SegmentDebugger.logSegmentEvent(eventName, properties);
    }

    /**
     * Screen visits use Segment's screen call rather than track, and build a local Properties that
     * shadows the field, so values appended on this builder are not included. The two branches
     * differ only in "country": a non-empty reseller country adds it, an empty one leaves it out.
     * The reseller record is read without a null check, so a stored basic reseller must exist.
     */
    public void sendSegmentScreenVisitedEvent(String eventName) {
        Properties properties;
        if (!TextUtils.isEmpty(AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller().getCountry())) {
            properties = new Properties().putName(eventName)
                    .putValue("platform", "Android")
                    .putValue("resellerId", "YOUR_RESELLER_ID")
                    .putValue("app_session_id", SharedPreferencesHelper.getAppSessionId())
                    .putValue("country", AppDatabaseProvider
                            .provideBasicResellerDataSource().getBasicReseller().getCountry())
                    .putValue("app_version", "3.8.53")
                    .putValue("app_name", AppController.getInstance().getString(R.string.app_name));
        } else {
            properties = new Properties().putName(eventName)
                    .putValue("platform", "Android")
                    .putValue("resellerId", "YOUR_RESELLER_ID")
                    .putValue("app_session_id", SharedPreferencesHelper.getAppSessionId())
                    .putValue("app_version", "3.8.53")
                    .putValue("app_name", AppController.getInstance().getString(R.string.app_name));
        }
        Analytics.with(AppController.getInstance()).screen(eventName, properties);
        SegmentDebugger.logSegmentEvent(eventName, properties);
    }

    /**
     * Tracks under the fixed name "Content Viewed". Series, series id and season get an outer
     * empty check on top of the appenders' own, and livestream comes from the int flag.
     */
    public void sendSegmentContentViewed(String assetId, String layout, String category, String series, String seriesId,
                                         String season, String seasonId, String title, String segmentType, int isLive) {
        appendAllRequiredParams();
        appendContentAssetId(assetId);
        appendLayout(layout);
        appendCategory(category);
        if (!TextUtils.isEmpty(series)) {
            appendSeries(series);
        }
        if (!TextUtils.isEmpty(seriesId)) {
            appendSeriesId(seriesId);
        }
        if (!TextUtils.isEmpty(season)) {
            appendSeason(season);
        }
        appendTitle(title);
        appendSegmentType(segmentType);
        appendLivestream(isLive);
        Analytics.with(AppController.getInstance()).track("Content Viewed", properties);
        SegmentDebugger.logSegmentEvent("Content Viewed", properties);
    }

    /**
     * The liked, wishlist, download-started, download-completed and chat-opened events share one
     * shape: shared fields, asset, layout, category, series, season, title and type. Only the
     * event name differs, plus the "status" flag for the liked and wishlist events.
     */
    public void sendSegmentContentLiked(String assetId, String layout, String category, String series, String seriesId,
                                        String season, String seasonId, String title, String segmentType, boolean liked) {
        appendAllRequiredParams();
        appendContentAssetId(assetId);
        appendLayout(layout);
        appendCategory(category);
        appendSeries(series);
        appendSeriesId(seriesId);
        appendSeason(season);
        appendTitle(title);
        appendSegmentType(segmentType);
        appendContentLiked(liked);

        Analytics.with(AppController.getInstance()).track("Content Liked", properties);
        SegmentDebugger.logSegmentEvent("Content Liked", properties);
    }

    public void sendSegmentContentAddedToWishlist(String assetId, String layout, String category, String series, String seriesId,
                                                  String season, String seasonId, String title, String segmentType, boolean addedToWishlist) {
        appendAllRequiredParams();
        appendContentAssetId(assetId);
        appendLayout(layout);
        appendCategory(category);
        appendSeries(series);
        appendSeriesId(seriesId);
        appendSeason(season);
        appendTitle(title);
        appendSegmentType(segmentType);
        // The wishlist flag goes under "status", the same key the liked event uses.
        appendContentAddedToWishlist(addedToWishlist);

        Analytics.with(AppController.getInstance()).track("Content Added to Wishlist", properties);
        SegmentDebugger.logSegmentEvent("Content Added to Wishlist", properties);
    }

    public void sendSegmentContentDownloadStarted(String assetId, String layout, String category, String series, String seriesId,
                                                  String season, String seasonId, String title, String segmentType) {
        appendAllRequiredParams();
        appendContentAssetId(assetId);
        appendLayout(layout);
        appendCategory(category);
        appendSeries(series);
        appendSeriesId(seriesId);
        appendSeason(season);
        appendTitle(title);
        appendSegmentType(segmentType);

        Analytics.with(AppController.getInstance()).track("Content Download Started", properties);
        SegmentDebugger.logSegmentEvent("Content Download Started", properties);
    }

    public void sendSegmentContentDownloadCompleted(String assetId, String layout, String category, String series, String seriesId,
                                                    String season, String seasonId, String title, String segmentType) {
        appendAllRequiredParams();
        appendContentAssetId(assetId);
        appendLayout(layout);
        appendCategory(category);
        appendSeries(series);
        appendSeriesId(seriesId);
        appendSeason(season);
        appendTitle(title);
        appendSegmentType(segmentType);

        Analytics.with(AppController.getInstance()).track("Content Download Completed", properties);
        SegmentDebugger.logSegmentEvent("Content Download Completed", properties);
    }

    public void sendSegmentInsideChatOpened(String assetId, String layout, String category, String series, String seriesId,
                                            String season, String seasonId, String title, String segmentType) {
        appendAllRequiredParams();
        appendContentAssetId(assetId);
        appendLayout(layout);
        appendCategory(category);
        appendSeries(series);
        appendSeriesId(seriesId);
        appendSeason(season);
        appendTitle(title);
        appendSegmentType(segmentType);

        Analytics.with(AppController.getInstance()).track("Inside Chat Opened", properties);
        SegmentDebugger.logSegmentEvent("Inside Chat Opened", properties);
    }

    /**
     * Tracks application active time with only the shared fields plus "seconds".
     */
    public void sendUserSpentTimeInApp(int secondsInApp) {
        appendAllRequiredParams();
        appendSeconds(secondsInApp);
        Analytics.with(AppController.getInstance()).track("Application Active Time", properties);
        SegmentDebugger.logSegmentEvent("Application Active Time", properties);
    }

    /**
     * Player ad event: shared and profile fields, then the playback context, then the ad fields
     * when ad is non-null. Without an ad, total_length is absent, because here it comes only from
     * the ad duration. isPrerollAd is a Boolean unboxed for appendIsPreroll, so a null value
     * throws a NullPointerException before anything is tracked.
     */
    public void sendSegmentAdEventInPlayer(String sessionId, String assetId, String title, String seriesId, String series,
                                           String season, int position, String layout, String category,
                                           boolean livestream, InsideAd ad, Boolean isPrerollAd, String screen, String event, String errorMessage) {
        appendAllRequiredParams();
        appendAllUserParams();

        appendSessionId(sessionId);
        appendContentAssetId(assetId);
        appendTitle(title);
        appendSeason(season);
        appendLayout(layout);
        appendCategory(category);
        appendSeries(series);
        appendSeriesId(seriesId);
        appendPosition(position);
        appendLivestream(livestream);
        appendSegmentScreen(screen);

        // Ad fields are added only when an ad object is present, and each one still skips empty
        // strings.
        if (ad != null) {
            appendAdAssetId(ad.getId());
            appendAdName(ad.getName());
            appendAdType(ad.getType());
            appendTotalLength(ad.getDurationInSeconds());
        }

        appendIsPreroll(isPrerollAd);
        appendAdErrorMessage(errorMessage);

        Analytics.with(AppController.getInstance()).track(event, properties);
        SegmentDebugger.logSegmentEvent(event, properties);
    }

    /**
     * Ad event outside the player: the ad fields are added only for a non-null ad, and the preroll
     * flag is always false.
     */
    public void sendSegmentAdEvent(InsideAd ad, String event, String errorMessage, String screen) {
        appendAllRequiredParams();
        appendAllUserParams();

        appendSegmentScreen(screen);

        if (ad != null) {
            appendAdAssetId(ad.getId());
            appendAdName(ad.getName());
            appendAdType(ad.getType());
            appendTotalLength(ad.getDurationInSeconds());
        }

        appendIsPreroll(false);
        appendAdErrorMessage(errorMessage);

        Analytics.with(AppController.getInstance()).track(event, properties);
        SegmentDebugger.logSegmentEvent(event, properties);
    }

    /**
     * Calls ad.getId() without a guard, so the ad must be non-null; the preroll flag is always
     * false.
     */
    public void sendSegmentAdDisplayed(InsideAd ad, String screen) {
        appendAllRequiredParams();
        appendAllUserParams();
        appendAdAssetId(ad.getId());
        appendAdName(ad.getName());
        appendAdType(ad.getType());
        appendTotalLength(ad.getDurationInSeconds());
        appendIsPreroll(false);
        appendSegmentScreen(screen);
        Analytics.with(AppController.getInstance()).track("Ad Displayed", properties);
        SegmentDebugger.logSegmentEvent("Ad Displayed", properties);
    }

    /**
     * Uses appendScreen, so the key is "Screen" with a capital S and is also copied into the
     * bundle, unlike the lowercase "screen" of the other ad events.
     */
    public void sendSegmentAdRequested(String screen) {
        appendAllRequiredParams();
        appendAllUserParams();

        appendScreen(screen);
        Analytics.with(AppController.getInstance()).track("Ad Requested", properties);

        SegmentDebugger.logSegmentEvent("Ad Requested", properties);
    }

    /**
     * Banner fields use the lowercase Segment keys and have no empty checks.
     */
    public void sendSegmentBannerDisplayed(String id, String name) {
        appendAllRequiredParams();
        appendSegmentBannerId(id);
        appendSegmentBannerName(name);
        Analytics.with(AppController.getInstance()).track("Banner Displayed", properties);
        SegmentDebugger.logSegmentEvent("Banner Displayed", properties);
    }

    /**
     * Notification open: id and url go under lowercase keys and the body under "message"; title,
     * message and code are each skipped when empty.
     */
    public void sendSegmentOpenNotification(String id, String url, String title, String body, String code) {
        appendAllRequiredParams();
        appendAllUserParams();
        appendNotificationId(id);
        appendNotificationUrl(url);
        appendTitle(title);
        appendMessage(body);
        appendCode(code);
        Analytics.with(AppController.getInstance()).track("Open Notification", properties);
        SegmentDebugger.logSegmentEvent("Open Notification", properties);
    }

    /**
     * Chat comment: the no-argument appendSessionId reads the generated session id, and channel_id
     * and channel_name repeat the asset id and title. sendSegmentMessagePostedChat builds the same
     * properties under a different event name.
     */
    public void sendSegmentCommentPostedChat(String assetId, String title, int livestream, String layout, String category, String series, String seriesId, String season, String message) {
        appendAllRequiredParams();
        appendAllUserParams();
        appendSessionId();
        appendContentAssetId(assetId);
        appendTitle(title);
        appendLivestream(livestream);
        appendLayout(layout);
        appendCategory(category);
        appendSeries(series);
        appendSeriesId(seriesId);
        appendSeason(season);
        appendChannelId(assetId);
        appendChannelName(title);
        appendMessage(message);

        Analytics.with(AppController.getInstance()).track("Inside Chat Comment Sent", properties);
        SegmentDebugger.logSegmentEvent("Inside Chat Comment Sent", properties);
    }

    public void sendSegmentMessagePostedChat(String assetId, String title, int livestream, String layout, String category, String series, String seriesId, String season, String message) {
        appendAllRequiredParams();
        appendAllUserParams();
        appendSessionId();
        appendContentAssetId(assetId);
        appendTitle(title);
        appendLivestream(livestream);
        appendLayout(layout);
        appendCategory(category);
        appendSeries(series);
        appendSeriesId(seriesId);
        appendSeason(season);
        appendChannelId(assetId);
        appendChannelName(title);
        appendMessage(message);

        Analytics.with(AppController.getInstance()).track("Inside Chat Message Sent", properties);
        SegmentDebugger.logSegmentEvent("Inside Chat Message Sent", properties);
    }

    /**
     * Adds only the inside-live id to the shared and profile fields.
     */
    public void sendSegmentInsideLiveStarted(String insideLiveId) {
        appendAllRequiredParams();
        appendAllUserParams();
        appendInsideLiveId(insideLiveId);

        Analytics.with(AppController.getInstance()).track("Start Inside Live", properties);
        SegmentDebugger.logSegmentEvent("Start Inside Live", properties);
    }

    /**
     * The watch event adds the inside-live user id and join method, each only when non-empty.
     */
    public void sendSegmentInsideLiveWatched(String insideLiveId, String insideLiveUserId, String joinMethod) {
        appendAllRequiredParams();
        appendAllUserParams();
        appendInsideLiveId(insideLiveId);
        appendInsideLiveUserId(insideLiveUserId);
        appendJoinMethod(joinMethod);

        Analytics.with(AppController.getInstance()).track("Watch Inside Live", properties);
        SegmentDebugger.logSegmentEvent("Watch Inside Live", properties);
    }

    /**
     * Sends a Segment identify with the user profile as traits. Gender maps as in appendGender.
     * The email is the first stored one, or the username when the list is empty. Null text fields
     * become "". new Date(long) treats getDateOfBirth as milliseconds since the epoch. The email
     * list and reseller record are used without null checks, so both must exist.
     */
    public void sendSegmentIdentify(Context context, UserDTO user) {
        String gender = "male";
        if (user.getGender() == 0) {
            gender = "male";
        } else if (user.getGender() == 1) {
            gender = "female";
        } else {
            gender = "other";
        }
        // Starts as an empty string, so the "country" trait is always present even when the
        // reseller has no country.
        String country = "";
        if (AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller().getCountry() != null) {
            country = AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller().getCountry();
        }
        //noinspection deprecation
        Traits traits = new Traits().putUsername(user.getUsername())
                .putFirstName(user.getFirstname())
                .putLastName(user.getLastname())
                .putEmail(!(user.getEmails().isEmpty()) ? user.getEmails().get(0) : user.getUsername())
                .putPhone(user.getPhone() != null ? user.getPhone() : "")
                .putBirthday(new Date(user.getDateOfBirth()))
                .putGender(gender)
                .putAddress(new Traits.Address()
                        .putCity(user.getCity() != null ? user.getCity() : "")
                        .putStreet(user.getAddress() != null ? user.getAddress() : "")
                        .putCountry(user.getCountry() != null ? user.getCountry() : "")
                        .putState(user.getState() != null ? user.getState() : "")
                        .putPostalCode(user.getZip() != null ? user.getZip().toString() : ""))
                .putAvatar(user.getImage() != null ? user.getImage() : "")
                .putValue("userId", user.getId())
                .putValue("platform", "Android")
                .putValue("ResellerID", "YOUR_RESELLER_ID")
                .putValue("app_session_id", SharedPreferencesHelper.getAppSessionId())
                .putValue("country", country)
                .putValue("app_version", "3.8.53");

        // identify uses the caller's context rather than AppController. The traits are then logged
        // through SegmentDebugger under the label "IDENTIFY".
        Analytics.with(context).identify(traits);
        SegmentDebugger.logSegmentEvent("IDENTIFY", traits);
    }

    /**
     * Segment group call whose group id is the same fixed reseller literal. The traits carry app
     * name, user id, app session id, country, platform and version, and country falls back to ""
     * when null. The user and reseller record must be non-null.
     */
    public void sendSegmentGroup(Context context, UserDTO user) {
        String country = "";
        if (AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller().getCountry() != null) {
            country = AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller().getCountry();
        }
        Traits traits = new Traits().putValue("app_name", context.getResources().getString(R.string.app_name))
                .putValue("userId", user.getId())
                .putValue("ResellerID", "YOUR_RESELLER_ID")
                .putValue("app_session_id", SharedPreferencesHelper.getAppSessionId())
                .putValue("country", country)
                .putValue("platform", "Android")
                .putValue("app_version", "3.8.53");
        Analytics.with(context).group("YOUR_RESELLER_ID", traits);
        SegmentDebugger.logSegmentEvent("GROUP", traits);
    }
}
