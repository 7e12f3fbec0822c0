/*
 * Static helpers around the SNS client from AWSController: they subscribe a push endpoint to a
 * topic, unsubscribe it, and publish JSON messages to a topic. They also keep a local set of
 * subscription ARNs in SharedPreferences. Subscribing adds the returned subscription ARN to a JSON
 * set stored under "snsSubscriptions", unsubscribing removes it only after the service call
 * succeeds, and getSubscriptions reads it back. getARN maps a project ID string to a platform
 * application ARN. Subscribe and unsubscribe run on the caller's thread, while publishing runs on
 * a new thread and reports through MessageCallback.
 */
package com.zalvomex.insidechat.aws;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.PublishRequest;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.amazonaws.services.sns.model.SubscribeResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvomex.insidechat.R;
import com.zalvomex.insidechat.callback.MessageCallback;
import com.zalvomex.insidechat.model.SNSMessage;

import java.util.LinkedHashSet;
import java.util.Set;

public class AWSManager {

    private static final String TAG = "AWS Manager";

    public static final String CHANNEL_PREFIX = "ch_";
    public static final String USER_PREFIX = "usr_";
    public static final String RESELLER_PREFIX = "dm_";

    /**
     * Topic ARN in the same region and account as the platform application ARNs below, the form of
     * value that subscribeToSNSTopic and publishToSNSTopic take as topicARN.
     */
    public static final String WARN = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:inside-chat-core-topic";

    /**
     * Project IDs that getARN compares with exact, case-sensitive equals; each selects the ARN
     * constant with the matching suffix, so PROJECT_2_ID yields ARN2 and PROJECT_RTV_ID yields
     * ARN_RTV.
     */
    private static final String PROJECT_1_ID = "streannott-eedde.appspot.com";
    private static final String PROJECT_2_ID = "ott2-d0ad5.appspot.com";
    private static final String PROJECT_3_ID = "ott-tv-entertainment-3.appspot.com";
    private static final String PROJECT_4_ID = "ott-tv-entertainment-4.appspot.com";
    private static final String PROJECT_5_ID = "ott-tv-entertainment-5.appspot.com";
    private static final String PROJECT_6_ID = "ott-tv-entertainment-6.appspot.com";
    private static final String PROJECT_7_ID = "ott-tv-entertainment-7.appspot.com";
    private static final String PROJECT_8_ID = "ott-tv-entertainment-8.appspot.com";
    private static final String PROJECT_9_ID = "ott-tv-entertainment-9.appspot.com";
    private static final String PROJECT_RTV_ID = "rtv-news.appspot.com";
    private static final String PROJECT_CRP_RADIOS_ID = "crp-radios.appspot.com";
    private static final String PROJECT_LETS_BRASIL_ID = "lets-brasil.appspot.com";
    private static final String PROJECT_E_VIDEO_NEWS_ID = "e-video-news.appspot.com";
    private static final String PROJECT_EUROPA_PLUS = "europa-c23ac.appspot.com";
    private static final String PROJECT_TVN_PASS = "tvn-pass.appspot.com";
    private static final String PROJECT_KRAYON = "krayon-540c0.appspot.com";
    private static final String PROJECT_CINEMIO = "cinemio-2c8e7.appspot.com";
    private static final String PROJECT_MJUZI = "mjuzi-9cd97.appspot.com";
    private static final String PROJECT_PLANT_BASED_NETWORK = "plant-based-network-93904.appspot.com";
    private static final String PROJECT_PANAM_SPORTS_CHANNEL = "panam-sports-channel.appspot.com";
    private static final String PROJECT_RETV = "retv-3de1c.appspot.com";
    private static final String PROJECT_TVTEL = "tvtel-df040.appspot.com";
    private static final String PROJECT_HUMANKIND = "humandkind.appspot.com";
    private static final String PROJECT_VIVA_MAX = "vivamax-me.appspot.com";
    private static final String PROJECT_ULTRA_CANAL = "ultra-canal.appspot.com";
    private static final String PROJECT_CREATOR_CHANNEL = "creator-channel.example";
    private static final String PROJECT_THE_SCOOP_TV = "thescooptv-99fc5.appspot.com";
    private static final String PROJECT_4U_STREAMING = "u-streaming.appspot.com";

    /**
     * SNS platform application ARNs under the app/GCM path; getARN returns one of these, and ARN5
     * is also its result for any project ID not listed.
     */
    private static final String ARN1 = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/Garrilin-FCM";
    private static final String ARN2 = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/Garrilin-FCM-2";
    private static final String ARN3 = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/Garrilin-FCM-3";
    private static final String ARN4 = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/Garrilin-FCM-4";
    private static final String ARN5 = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/Garrilin-FCM-5";
    private static final String ARN6 = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/Garrilin-FCM-6";
    private static final String ARN7 = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/Garrilin-FCM-7";
    private static final String ARN8 = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/Garrilin-FCM-8";
    private static final String ARN9 = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/Garrilin-FCM-9";
    private static final String ARN_RTV = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/RTVNews";
    private static final String ARN_CRP_RADIOS = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/CRPRadiosFCM";
    private static final String ARN_LETS_BRASIL = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/LetsBrasil";
    private static final String ARN_E_VIDEO_NEWS = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/EVideoNewsFCM";
    private static final String ARN_EUROPA_PLUS = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/EuropaMasFCM";
    private static final String ARN_TVN_PASS = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/TVNPassFCM";
    private static final String ARN_KRAYON = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/Krayon";
    private static final String ARN_CINEMIO = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/Cinemio";
    private static final String ARN_MJUZI = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/MjuziFCM";
    private static final String ARN_PLANT_BASED_NETWORK = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/PlantBasedNetworkFCM";
    private static final String ARN_PANAM_SPORTS_CHANNEL = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/PANAMSPORT_FCM";
    private static final String ARN_RETV = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/RETV_FCM";
    private static final String ARN_TVTEL = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/TVTel_FCM";
    private static final String ARN_HUMANKIND = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/Humankind_FCM";
    private static final String ARN_VIVA_MAX = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/Vivamax_FCM";
    private static final String ARN_ULTRA_CANAL = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/ULTRACANALFCM";
    private static final String ARN_CREATOR_CHANNEL = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/Creator_Channel_FCM";
    private static final String ARN_THE_SCOOP_TV = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/ScoopTV";
    private static final String ARN_4U_STREAMING = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/4UStreamingFCM";

    /**
     * Returns the new subscription ARN, or null when either argument is empty or any step throws;
     * the network call blocks the calling thread until the service answers.
     */
    public static String subscribeToSNSTopic(String topicARN, String endpointARN, Context context) {
        try {
            // Empty input returns before any client call, so nothing is sent and nothing is
            // stored.
            if (TextUtils.isEmpty(topicARN) || TextUtils.isEmpty(endpointARN))
                return null;

            // The "application" protocol subscribes a mobile push endpoint, so endpointARN must be
            // a platform endpoint ARN rather than an address.
            SubscribeResult subscribeResult = AWSController.getSNSClient().subscribe(new SubscribeRequest(topicARN, "application", endpointARN));
            // Stored before returning so a later unsubscribe can find the ARN; if subscribe
            // throws, this step is skipped and no record is written.
            saveSubscription(context, subscribeResult.getSubscriptionArn());

            return subscribeResult.getSubscriptionArn();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void unSubscribeToSNSTopic(final String subscriptionARN, final Context context) {
        unSubscribeToSNSTopic(subscriptionARN, context,  false);
    }

    /**
     * isRetry marks the second attempt; an empty ARN returns at once with no call and no change to
     * the stored set.
     */
    public static void unSubscribeToSNSTopic(final String subscriptionARN, final Context context, final boolean isRetry) {
        if (TextUtils.isEmpty(subscriptionARN))
            return;

        try {
            AWSController.getSNSClient().unsubscribe(subscriptionARN);
            // Runs only after unsubscribe returns normally, so a failed call leaves the ARN in the
            // stored set for a later attempt.
            removeSubscription(context, subscriptionARN);
        } catch (Exception e) {
            // On the first failure, retry once on a background thread
            if (!isRetry) {
                // The retry passes isRetry=true, so its own failure only prints the trace; that
                // caps it at two attempts, and if both fail the ARN stays recorded.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        unSubscribeToSNSTopic(subscriptionARN, context, true);
                    }
                });
                thread.start();
            }

            e.printStackTrace();
        }
    }

    /**
     * A null callback is allowed and simply skips notification; success or failure is reported
     * through callback and never thrown.
     */
    public static void publishToSNSTopic(final String topicARN, final SNSMessage message, final MessageCallback callback) {
        // An empty topic fails synchronously on the caller's thread, before any thread is created.
        if (TextUtils.isEmpty(topicARN)) {
            if (callback != null) {
                callback.error();
            }

            return;
        }

        // The client is fetched on the caller's thread and shared with the worker thread below.
        final AmazonSNSClient snsClient = AWSController.getSNSClient();

        final PublishRequest publishRequest = new PublishRequest();
            publishRequest.setTopicArn(topicARN);
            // The message is serialized to JSON now, so changes made to it after this call returns
            // are not sent.
            publishRequest.setMessage(new Gson().toJson(message));

        // Publishing and both callbacks run on this new thread, so a callback that updates UI must
        // hand the work to the main thread itself.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    snsClient.publish(publishRequest);

                    if (callback != null) {
                        // delivered receives the original message object, not the JSON string that
                        // was sent.
                        callback.delivered(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    if (callback != null) {
                        callback.error();
                    }
                }
            }
        });

        thread.start();
    }

    /**
     * Returns ARN5 when nothing matches, so the result is never null; a null projectID throws
     * NullPointerException at the first equals call.
     */
    public static String getARN(String projectID) {
        // The IDs are all distinct, so at most one branch matches and the order of the tests does
        // not change the result.
        if (projectID.equals(PROJECT_1_ID)) {
            return ARN1;
        } else if (projectID.equals(PROJECT_2_ID)) {
            return ARN2;
        } else if (projectID.equals(PROJECT_3_ID)) {
            return ARN3;
        } else if (projectID.equals(PROJECT_4_ID)) {
            return ARN4;
        } else if (projectID.equals(PROJECT_5_ID)) {
            return ARN5;
        } else if (projectID.equals(PROJECT_6_ID)) {
            return ARN6;
        } else if (projectID.equals(PROJECT_7_ID)) {
            return ARN7;
        } else if (projectID.equals(PROJECT_8_ID)) {
            return ARN8;
        } else if (projectID.equals(PROJECT_9_ID)) {
            return ARN9;
        } else if (projectID.equals(PROJECT_RTV_ID)) {
            return ARN_RTV;
        } else if (projectID.equals(PROJECT_CRP_RADIOS_ID)) {
            return ARN_CRP_RADIOS;
        } else if (projectID.equals(PROJECT_LETS_BRASIL_ID)) {
            return ARN_LETS_BRASIL;
        } else if (projectID.equals(PROJECT_E_VIDEO_NEWS_ID)) {
            return ARN_E_VIDEO_NEWS;
        } else if (projectID.equals(PROJECT_EUROPA_PLUS)) {
            return ARN_EUROPA_PLUS;
        } else if (projectID.equals(PROJECT_TVN_PASS)) {
            return ARN_TVN_PASS;
        } else if (projectID.equals(PROJECT_KRAYON)) {
            return ARN_KRAYON;
        } else if (projectID.equals(PROJECT_CINEMIO)) {
            return ARN_CINEMIO;
        } else if (projectID.equals(PROJECT_MJUZI)) {
            return ARN_MJUZI;
        } else if (projectID.equals(PROJECT_PLANT_BASED_NETWORK)) {
            return ARN_PLANT_BASED_NETWORK;
        } else if (projectID.equals(PROJECT_PANAM_SPORTS_CHANNEL)) {
            return ARN_PANAM_SPORTS_CHANNEL;
        } else if (projectID.equals(PROJECT_RETV)) {
            return ARN_RETV;
        } else if (projectID.equals(PROJECT_TVTEL)) {
            return ARN_TVTEL;
        } else if (projectID.equals(PROJECT_HUMANKIND)) {
            return ARN_HUMANKIND;
        } else if (projectID.equals(PROJECT_VIVA_MAX)) {
            return ARN_VIVA_MAX;
        } else if (projectID.equals(PROJECT_ULTRA_CANAL)) {
            return ARN_ULTRA_CANAL;
        } else if (projectID.equals(PROJECT_CREATOR_CHANNEL)) {
            return ARN_CREATOR_CHANNEL;
        } else if (projectID.equals(PROJECT_THE_SCOOP_TV)) {
            return ARN_THE_SCOOP_TV;
        } else if (projectID.equals(PROJECT_4U_STREAMING)) {
            return ARN_4U_STREAMING;
        }

        // Unknown projects fall back to the fifth shared platform application
        return ARN5;
    }

    /**
     * Read-modify-write of the stored JSON set: it loads the current set, adds the ARN and writes
     * the whole set back.
     */
    private static void saveSubscription(Context context, String subscriptionARN) {
        Set<String> subscriptions = getSubscriptions(context);

        // getSubscriptions returns null until something has been stored, so the first save starts
        // an empty insertion-ordered set.
        if (subscriptions == null) {
            subscriptions = new LinkedHashSet<>();
        }

        // Set semantics drop duplicates, so subscribing twice with the same ARN stores it once.
        subscriptions.add(subscriptionARN);

        // The preferences file is named by the app_name string resource, and the key is
        // "snsSubscriptions"; save, remove and get must all use the same name and key or they
        // would read different data.
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("snsSubscriptions", new Gson().toJson(subscriptions));
            // apply writes to disk asynchronously but updates the in-memory preferences at once,
            // so an immediate getSubscriptions sees the change.
            editor.apply();
    }

    private static void removeSubscription(Context context, String subscriptionARN) {
        Set<String> subscriptions = getSubscriptions(context);

        // With no stored set there is nothing to remove, and nothing is written.
        if (subscriptions == null)
            return;

        // Removing an ARN that is not present leaves the set unchanged, and the same set is
        // written back.
        subscriptions.remove(subscriptionARN);

        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("snsSubscriptions", new Gson().toJson(subscriptions));
            editor.apply();
    }

    /**
     * Returns null when nothing has been saved, because Gson yields null for a null JSON string;
     * callers must check for null before using the set.
     */
    public static Set<String> getSubscriptions(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);

        return new Gson().fromJson(sharedPref.getString("snsSubscriptions", null), new TypeToken<Set<String>>(){}.getType());
    }
}
