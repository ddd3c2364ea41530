/*
 * Makes sure a country is stored, then shows the landing screen: the home promotional media and
 * two store buttons. If no country is stored and the device code is not AU or NZ (or AUS or NZL),
 * it opens a country chooser instead. On each resume it shows the cached media at once, then asks
 * the service for new home media and loads the navigation graph captions. Media responses and
 * finished video downloads are posted to a main-looper Handler. It compares update times, then
 * either loads an image through Picasso, downloads a video on a worker thread, or shows cached or
 * default media. The media URL, type and update time stored in Cookies tie these paths together.
 */
package au.com.bralenor.offers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import au.com.bralenor.offers.analytics.AnalyticsHelper;
import au.com.bralenor.offers.application.ConnectivityHelper;
import au.com.bralenor.offers.application.Constants;
import au.com.bralenor.offers.application.Cookies;
import au.com.bralenor.offers.application.IntentHelper;
import au.com.bralenor.offers.application.OffersApp;
import au.com.bralenor.offers.error.dialog.callbacks.DoNothingOnError;
import au.com.bralenor.offers.error.dialog.callbacks.ShowErrorDialogAndCloseApp;
import au.com.bralenor.offers.error.dialog.callbacks.ShowErrorDialogTryAgainOrCloseApp;
import au.com.bralenor.offers.fixing.ServiceProxy;
import au.com.bralenor.offers.model.Item;
import au.com.bralenor.offers.model.Store;
import au.com.bralenor.offers.model.results.GetHomescreenMediaResult;
import au.com.bralenor.offers.model.results.GetNavigationGraphResult;
import au.com.bralenor.offers.sharing.SharingActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MediaUtil;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * MainActivity. Landing screen showing the promotional home media and the
 * store selection buttons.
 */
public class MainActivity extends SharingActivity implements
        View.OnClickListener {
    private final String TAG = "MainActivity";
    /**
     * Runs on the main looper; the download thread and the media callback post here, so the view
     * and cookie work that follows runs on the UI thread.
     */
    private Handler mHandler;
    private ImageView imageView, imageViewDefault;
    private VideoView video;
    /**
     * videoPath is the cache directory with a trailing separator, set in onCreate; fileName holds
     * the name of the latest video download, built from the current time.
     */
    private String fileName, videoPath;
    /**
     * Landing view from the navigation graph; its captions fill the labels and buttons.
     */
    private au.com.bralenor.offers.model.View landingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs only when no country is stored; any code other than AU or NZ after the three-letter
        // mapping, including the empty string getUserCountry returns on failure, goes to the
        // country chooser.
        if (!Cookies.Country.isSet(this)) {
            String country = getUserCountry(this);

            if ("AUS".equals(country))
                country = "AU";

            if ("NZL".equals(country))
                country = "NZ";

            if ("AU".equals(country) || "NZ".equals(country))
                Cookies.Country.set(country, this);
            else
            {
                startActivity(IntentHelper.getChooseCountryActivityIntent(this));
                this.finish();
                // Returning here keeps a finishing activity from inflating its layout and creating
                // the handler.
                return;
            }
        }

        AnalyticsHelper.send(getApplicationContext(), "Launch", "");

        this.setContentView(R.layout.activity_drawer_main);

        this.findViewById(R.id.my_store_button).setOnClickListener(this);
        this.findViewById(R.id.near_me_button).setOnClickListener(this);

        AppAnalytics.setApplication(getApplication());

        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                switch (inputMessage.what) {
                    case Constants.HOMESCREEN_VIDEO_DOWNLOADED:
                        // A new video is downloaded, setup homescreen

                        // Delete old video
                        File oldVideo = null;
                        // The previous type decides the cleanup: an old video path is kept so the
                        // file can be deleted after the new one starts, while a cached image is
                        // cleared from Picasso's cache and its directory deleted at once.
                        String prevMediaType = Cookies.CachedMediaType
                                .get(getApplicationContext());

                        if (Constants.HOMESCREEN_VIDEO.equalsIgnoreCase(prevMediaType)) {
                            Log.d(TAG, "handleMessage - Media to be deleted:"
                                    + Cookies.CachedMediaUrl
                                    .get(getApplicationContext()));
                            oldVideo = new File(Cookies.CachedMediaUrl
                                    .get(getApplicationContext()));
                        } else if (Constants.HOMESCREEN_IMAGE.equalsIgnoreCase(prevMediaType)) {
                            MediaUtil.clearCache(Picasso
                                    .with(getApplicationContext()));
                            MediaUtil.deleteCacheDirectory(new File(
                                    OffersApp.HomescreenImagePath));
                        }

                        // Load new download media
                        Bundle data = inputMessage.getData();
                        // Here mediaUrl is the local file path written by the download thread;
                        // storing it with type and time first lets later cache setups play the new
                        // file.
                        String mediaUrl = data.getString("mediaUrl");
                        Cookies.CachedMediaUrl.set(mediaUrl,
                                getApplicationContext());

                        Cookies.CachedMediaType.set(data.getString("mediaType"),
                                getApplicationContext());

                        Cookies.LastMediaUpdate.set(
                                data.getString("lastUpdate"),
                                getApplicationContext());

                        Log.d(TAG, "handleMessage - New Media:" + mediaUrl);

                        prepareVideoPlayback(mediaUrl);

                        // The old file is removed only after the new path is stored and playback
                        // has switched.
                        if (oldVideo != null && oldVideo.exists())
                            oldVideo.delete();

                        break;

                    case Constants.HOMESCREEN_MEDIA_RESPONSE_EVALUATED:
                        // Check for media updates
                        Bundle updatedMedia = inputMessage.getData();

                        // If the data bundle is null, item stays null and setUpHomeScreen falls
                        // back to the cached media.
                        Item item = null;
                        if (updatedMedia != null) {
                            item = new Item();
                            item.setLastUpdated(updatedMedia
                                    .getString("lastUpdate"));
                            item.setMediaType(updatedMedia
                                    .getString("mediaType"));
                            item.setUrl(updatedMedia.getString("mediaUrl"));
                            Log.d(TAG, "handleMessage - Media:" + item.getLastUpdated());
                            Log.d(TAG, "handleMessage - Media:" + item.getMediaType());
                        }

                        setUpHomeScreen(item, Constants.SUCCESS);

                        break;

                    default:
                        super.handleMessage(inputMessage);
                }
            }
        };

        // Downloads go to the app cache directory; the trailing separator lets downloadVideo
        // append the file name directly.
        videoPath = OffersApp.getAppContext().getCacheDir() + File.separator;
        // The default image shows until onResume loads cached or new media.
        homescreenFallbackSetup();
    }


    /**
     * Maps display density to the bucket name that media items are matched against. Example:
     * density 2.625 lies in [2, 3) and gives xhdpi; 1.0 gives mdpi; 0.75 gives ldpi.
     */
    private String checkScreenResolution() {
        Float resolution = MainActivity.this.getResources().getDisplayMetrics().density;
        Log.d(TAG, "Resolution(num):" + resolution); // Number
        String resCode = "";
        if (resolution < 1) {
            resCode = "ldpi";
        } else if (resolution >= 1 && resolution < 1.5) {
            resCode = "mdpi";
        } else if (resolution >= 1.5 && resolution < 2) {
            resCode = "hdpi";
        } else if (resolution >= 2 && resolution < 3) {
            resCode = "xhdpi";
        } else if (resolution >= 3 && resolution < 4) {
            resCode = "xxhdpi";
        } else if (resolution >= 4) {
            resCode = "xxxhdpi";
        }

        Log.d(TAG, "Resolution(string):" + resCode); // String
        return resCode;
    }

    /**
     * A null item, or one whose update time matches the stored one, shows cached media. Otherwise,
     * on SUCCESS an image type is loaded from the server and a video type is downloaded. Any other
     * type or error code shows the cache.
     */
    private void setUpHomeScreen(Item updatedMedia, int errorCode) {
        if (updatedMedia == null || !checkIfMediaUpdated(updatedMedia)) {
            setUpHomescreenFromCache();

        } else {
            // Condition to handle error get media
            if (Constants.FAILURE == errorCode) {
                setUpHomescreenFromCache();
            } else if (errorCode == Constants.SUCCESS) {
                Log.d(TAG, "setUpHomeScreen - checkNewMediaType:" + updatedMedia.getMediaType());
                if (Constants.HOMESCREEN_IMAGE.equalsIgnoreCase(updatedMedia.getMediaType())) {
                    updateHomescreenImageFromServer(updatedMedia);

                } else if (Constants.HOMESCREEN_VIDEO.equalsIgnoreCase(updatedMedia.getMediaType())) {
                    downloadVideo(updatedMedia);
                } else {
                    setUpHomescreenFromCache();
                }

            } else {
                setUpHomescreenFromCache();
            }
        }
    }

    /**
     * True when no update time has been stored yet, or when the item's time differs from the
     * stored one ignoring case; a null item with a stored time gives false.
     */
    private boolean checkIfMediaUpdated( Item item) {

        boolean updateStatus = false;

        Context context = getApplicationContext();
        if (Cookies.LastMediaUpdate.isSet(context)) {
            if(item != null && !Cookies.LastMediaUpdate.get(context).equalsIgnoreCase(item.getLastUpdated())) {
                // Media has been updated
                updateStatus = true;
            }

        } else {
            // Never set in cache, download media and resource
            updateStatus = true;
        }

        return updateStatus;
    }

    /**
     * A null item shows cached media instead.
     */
    private void updateHomescreenImageFromServer(Item updatedMedia) {
        if (updatedMedia != null) {
            prepareHomescreenImage(updatedMedia.getUrl(),
                    updatedMedia.getMediaType(), updatedMedia.getLastUpdated());

        } else {
            setUpHomescreenFromCache();
        }
    }

    /**
     * Shows the default image and hides the promotional image and video if they were looked up. It
     * is used whenever media is missing, fails to load or fails to play.
     */
    private void homescreenFallbackSetup() {
        // Remove existing view
        if (imageView != null)
            imageView.setVisibility(View.GONE);
        if (video != null)
            video.setVisibility(View.GONE);

        if (imageViewDefault == null)
            imageViewDefault = (ImageView) findViewById(R.id.image_default);

        imageViewDefault.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the promotional image the visible home view, looking it up on first use and hiding the
     * video and default image.
     */
    private void setImageView() {

        if (imageView == null)
            imageView = (ImageView) findViewById(R.id.promotion_image);

        imageView.setVisibility(View.VISIBLE);

        if (video != null)
            video.setVisibility(View.GONE);

        if (imageViewDefault != null)
            imageViewDefault.setVisibility(View.GONE);
    }


    /**
     * The new update time is stored before the download starts, so a repeat response with the same
     * time is not downloaded again meanwhile; previousUpdate keeps the old value to restore if the
     * download fails.
     */
    private void downloadVideo(final Item updatedMedia) {
        Context context = getApplicationContext();
        final String previousUpdate = Cookies.LastMediaUpdate.get(context);
        // Both branches store the new time; only a value equal ignoring case is left as is.
        if (previousUpdate == null) {
            Cookies.LastMediaUpdate.set(updatedMedia.getLastUpdated(), context);
        } else if (!previousUpdate.equalsIgnoreCase(
                updatedMedia.getLastUpdated())) {
            Cookies.LastMediaUpdate.set(updatedMedia.getLastUpdated(), context);
        }

        // The name is the current time in milliseconds, so each download gets a fresh file and the
        // exists check normally fails; the cache branch runs only if a file of that name is
        // already present.
        fileName = System.currentTimeMillis() + ".mp4";
        final File outputFile = new File(videoPath +fileName);

        if (!outputFile.exists()) {
            final String url = updatedMedia.getUrl();
            // Network and file I/O run off the UI thread; the result returns through mHandler on
            // success or runOnUiThread on failure.
            Thread dth = new Thread() {

                public void run() {

                    try {
                        URL u = new URL(url);
                        URLConnection conn = u.openConnection();
                        // The content length only sizes the buffer; the bytes come from
                        // openStream, which opens its own connection to the URL.
                        int contentLength = conn.getContentLength();

                        DataInputStream stream = new DataInputStream(
                                u.openStream());

                        // The length is -1 when the server doesn't send it, so the stream is read to its end.
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream(Math.max(contentLength, 0));
                        byte[] chunk = new byte[8192];
                        for (int count; (count = stream.read(chunk)) != -1; )
                            bytes.write(chunk, 0, count);
                        // The whole video is held in memory first, so the output file is created
                        // only after the full download has been read.
                        byte[] buffer = bytes.toByteArray();
                        stream.close();

                        DataOutputStream fos = new DataOutputStream(
                                new FileOutputStream(outputFile));
                        fos.write(buffer);
                        fos.flush();
                        fos.close();

                        Log.d(TAG, "download complete ...");
                        Message msg = mHandler
                                .obtainMessage();
                        msg.what = Constants.HOMESCREEN_VIDEO_DOWNLOADED;
                        Bundle b = new Bundle();
                        b.putString("lastUpdate", updatedMedia.getLastUpdated());
                        b.putString("mediaType", updatedMedia.getMediaType());
                        // The local file path, not the server URL, is sent as mediaUrl, so the
                        // handler stores and plays the downloaded copy.
                        b.putString("mediaUrl", outputFile.getPath());
                        msg.setData(b);
                        mHandler.sendMessage(msg);

                    } catch (FileNotFoundException fe) {
                        Log.d(TAG, "Exception:" + fe.getMessage());
                        // FileNotFoundException is a subclass of IOException, so it must be caught
                        // first; both handlers restore the old update time and show cached media.
                        setUpHomescreenAfterFailedDownload(previousUpdate);
                        // TODO: Throw popup?
                    } catch (IOException ie) {
                        Log.d(TAG, "Exception:" + ie.getMessage());
                        // TODO: Throw popup?
                        setUpHomescreenAfterFailedDownload(previousUpdate);
                    }
                }
            };

            dth.start();
        } else {
            Log.d(TAG, "Play from cache...");
            // Plays whatever path is stored in CachedMediaUrl.
            prepareVideoPlayback();
        }
    }

    /**
     * Runs on the UI thread. Puts back the update time that the failed download had stored, so the
     * new media is tried again, then shows the cached media.
     */
    private void setUpHomescreenAfterFailedDownload(final String previousUpdate) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cookies.LastMediaUpdate.set(previousUpdate, getApplicationContext());
                setUpHomescreenFromCache();
            }
        });
    }

    /**
     * The video is stopped and suspended only when it is visible and the stored type is video.
     * Clearing the field makes the next setVideoView look up the view again and reattach its
     * listeners.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (video != null) {
            if (video.getVisibility() == View.VISIBLE
                    && Constants.HOMESCREEN_VIDEO.equalsIgnoreCase(Cookies.CachedMediaType
                    .get(getApplicationContext()))) {
                video.stopPlayback();
                video.suspend();
                video = null;
            }
        }
    }

    @Override
    public String shareFrom() {
        return "ShareHome";
    }

    /**
     * Get the upper-cased country code for this device from the SIM, or from
     * the network on non-CDMA phones (empty string if not available)
     *
     * @param context Context reference to get the TelephonyManager instance from
     * @return country code or empty string
     */
    public static String getUserCountry(Context context) {
        // The SIM country is preferred; the network country is used only when the SIM value is
        // null and the phone is not CDMA. Any exception is swallowed and yields the empty string;
        // a SIM reporting au returns AU.
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null) { // SIM country code is available
                return simCountry.toUpperCase();
            }
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null) { // network country code is available
                    return networkCountry.toUpperCase();
                }
            }
        }
        catch (Exception e) {
        }
        return "";
    }

    /**
     * If the video was showing, playback restarts from the stored path after onStop stopped it. If
     * no media type is stored, the video field is cleared and the default image is shown.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (video != null && video.getVisibility() == View.VISIBLE
                && Constants.HOMESCREEN_VIDEO.equalsIgnoreCase(Cookies.CachedMediaType
                .get(getApplicationContext()))) {
            prepareVideoPlayback();
        } else {
            if (Cookies.CachedMediaType.get(getApplicationContext()) == null) {
                video = null;
                homescreenFallbackSetup();
            }
        }
    }

    /**
     * Each resume checks Play services first. With connectivity it shows cached media, then
     * requests new media and the navigation graph; without it, only the ShowErrorDialogAndCloseApp
     * alert is shown.
     */
    @Override
    protected void onResume() {
        super.onResume();

        showErrorDialogWhenNoGooglePlayServices();

        if (ConnectivityHelper.checkConnectivity(this)) {
            setUpHomescreenFromCache();
            checkForMedia();
            callNavigationGraphAndSetUpViews();
        } else {
            // throw popup user
            new ShowErrorDialogAndCloseApp(this).getAlert().show();
        }

        AppAnalytics.sendAnalytics("Landing Page");
    }

    /**
     * Playback is stopped only when the video is visible and the stored type is video; onRestart
     * starts it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (video != null) {
            if (video.getVisibility() == View.VISIBLE
                    && Constants.HOMESCREEN_VIDEO.equalsIgnoreCase(Cookies.CachedMediaType
                    .get(getApplicationContext()))) {
                video.stopPlayback();
            }
        }
    }

    /**
     * An image is reloaded through Picasso from its stored URL and a video is played from its
     * stored file path; an unknown or missing type shows the default image.
     */
    private void setUpHomescreenFromCache() {
        // Get data from cache, setup from cache
        Context context = getApplicationContext();
        Log.d(TAG, "setUpHomescreenFromCache:cached media:"
                + Cookies.CachedMediaType.get(context));

        if (Cookies.CachedMediaType.isSet(context)) {
            if (Constants.HOMESCREEN_IMAGE.equalsIgnoreCase(Cookies.CachedMediaType.get(context))) {
                prepareHomescreenImage(
                        Cookies.CachedMediaUrl.get(context),
                        Cookies.CachedMediaType.get(context),
                        Cookies.LastMediaUpdate.get(context));
            } else if (Constants.HOMESCREEN_VIDEO.equalsIgnoreCase(Cookies.CachedMediaType
                    .get(context))) {
                prepareVideoPlayback();
            } else {
                homescreenFallbackSetup();
            }

        } else {
            // Default to home screen
            homescreenFallbackSetup();
        }
    }

    /**
     * The image view is shown before loading, and the URL is loaded into it with fit and centre
     * crop. The stored URL, type and update time change only after Picasso succeeds, so a failed
     * load keeps the previous cache entry and shows the default image.
     */
    private void prepareHomescreenImage(final String url,
                                        final String mediaType, final String lastUpdate) {

        final Context context = getApplicationContext();

        // Set visibility and retrieve resource from media path.
        // Set the resource url to cache
        setImageView();

        Picasso.with(getApplicationContext()).load(url).fit()
                .centerCrop().error(R.drawable.homepage_default)
                .into(imageView, new Callback() {

                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "prepareHomescreenImage onSuccess:" + url);
                        Cookies.CachedMediaUrl.set(url, context);
                        Cookies.CachedMediaType.set(mediaType, context);
                        Cookies.LastMediaUpdate.set(lastUpdate, context);
                    }

                    @Override
                    public void onError() {
                        Log.d(TAG, "prepareHomescreenImage onError()" + url);
                        homescreenFallbackSetup();
                    }
                });
    }

    /**
     * Listeners are attached only when the view is first looked up. Completion seeks to 0 and
     * restarts, looping the video. The error listener shows the default image and returns true so
     * the error counts as handled and the completion listener does not restart it.
     */
    private void setVideoView() {

        if (video == null) {
            video = (VideoView) findViewById(R.id.promotion_video);

            // Loop the video
            video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    if (mp != null) {
                        mp.seekTo(0);
                        mp.start();
                    }
                }
            });

            video.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.d(TAG, "Mediaplayer onError...");
                    // TODO: Throw message to indicate unsupported or
                    // corrupted files.
                    homescreenFallbackSetup();
                    return true;
                }
            });

        }
        video.setVisibility(View.VISIBLE);

        if (imageView != null)
            imageView.setVisibility(View.GONE);

        if (imageViewDefault != null)
            imageViewDefault.setVisibility(View.GONE);
    }


    /**
     * The empty string makes the overload fall back to the stored CachedMediaUrl.
     */
    private void prepareVideoPlayback() {
        prepareVideoPlayback("");
    }

    /**
     * Does nothing while the activity is finishing. A non-empty path wins over the stored URL; a
     * null path or a missing file shows the default image.
     */
    private void prepareVideoPlayback(String path) {

        if (!isFinishing()) {
            setVideoView();
            String videoPath;
            if (path != null && !("").equals(path)) {
                videoPath = path;
            } else {
                videoPath = Cookies.CachedMediaUrl.get(getApplicationContext());
            }

            if (videoPath != null && video != null) {
                File videoFile = new File(videoPath);

                // Render Resource
                if (videoFile != null && videoFile.exists()) {
                    Log.d(TAG, "prepareVideoPlayback : setting URI: " + videoPath);
                    video.setVideoURI(Uri.parse(videoPath));
                    video.start();
                } else {
                    homescreenFallbackSetup();
                }
            } else {
                homescreenFallbackSetup();
            }

        }
    }

    /**
     * Shows a progress dialog, loads the navigation graph and fills the landing labels and buttons
     * from the Landing view's captions. Any exception while filling them shows the close-app
     * dialog. A service failure shows a dialog whose button dismisses it and calls this method
     * again.
     */
    private void callNavigationGraphAndSetUpViews() {
        final ServiceProxy proxy = new ServiceProxy();

        showProgressDialog(false);

        final MainActivity activity = this;

        proxy.getNavigationGraph(new ServiceProxy.OnServiceSuccess<GetNavigationGraphResult>() {
                    @Override
                    public void onCompleted(GetNavigationGraphResult result) {
                        try {

                            landingView = result.getView("Landing");

                            TextView myLocalStoreLabel = (TextView) MainActivity.this.findViewById(R.id.my_local_store_label);
                            myLocalStoreLabel.setText(landingView.getCaption("LocalStoreLabel"));
                            setUpChangeStoreTV(landingView);
                            setUpStoreName(landingView, activity);

                            TextView travellingLabel = (TextView) MainActivity.this.findViewById(R.id.travelling_label);
                            travellingLabel.setText(landingView.getCaption("StoresNearMeLabel"));

                            Button nearMeButton = (Button) MainActivity.this.findViewById(R.id.near_me_button);
                            nearMeButton.setText(landingView.getCaption("StoresNearMeButton"));

                            // One animation set is shared by three views so they fade in together.
                            AnimationSet aniSet = getAnimation(Constants.FADE_IN_TIME);

                            myLocalStoreLabel.setAnimation(aniSet);
                            travellingLabel.setAnimation(aniSet);
                            nearMeButton.setAnimation(aniSet);

                            findViewById(R.id.container).setVisibility(View.VISIBLE);

                            // progress is dismissed here only on success; the failure dialog
                            // receives it instead.
                            progress.dismiss();

                            // Request the online stores once the
                            // navigation graph has been loaded
                            proxy.getOnlineStores(new ServiceProxy.OnServiceSuccess<String>() {
                                @Override
                                public void onCompleted(String result) {
                                }
                            }, new DoNothingOnError());

                        } catch (Exception ex) {
                            Log.e("TAG", "#### MainActivity - Exception:" + ex.getMessage());
                            new ShowErrorDialogAndCloseApp(MainActivity.this.getSelf()).getAlert().show();
                        }
                    }
                },
                new ShowErrorDialogTryAgainOrCloseApp(this, progress, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.callNavigationGraphAndSetUpViews();
                    }
                }));
    }

    /**
     * Posts one HOMESCREEN_MEDIA_RESPONSE_EVALUATED message for each item whose resolution matches
     * this screen's density bucket, ignoring case, so several matches give several messages and
     * none gives none. A null or empty result shows the cache, and a failure reaches
     * setUpHomeScreen with a null item, which also shows the cache.
     */
    private void checkForMedia() {
        ServiceProxy proxy = new ServiceProxy();
        proxy.getHomeScreenMedia(new ServiceProxy.OnServiceSuccess<GetHomescreenMediaResult>() {
                    @Override
                    public void onCompleted(GetHomescreenMediaResult result) {
                        if (result != null) {
                            if (result.getItems().size() > 0) {
                                List<Item> items = result.getItems();
                                String resolution = checkScreenResolution();
                                for (Item item: items) {
                                    if (resolution.equalsIgnoreCase(item.getResolution())) {
                                        //TODO: check content type
                                        Message msg = mHandler.obtainMessage();
                                        Bundle b = new Bundle();
                                        b.putString("lastUpdate", item.getLastUpdated());
                                        b.putString("mediaUrl", item.getUrl());
                                        b.putString("mediaType", item.getMediaType());

                                        msg.what = Constants.HOMESCREEN_MEDIA_RESPONSE_EVALUATED;
                                        msg.setData(b);
                                        mHandler.sendMessage(msg);
                                    }
                                }
                            } else {
                                setUpHomescreenFromCache();
                            }
                        } else {
                            setUpHomescreenFromCache();
                        }
                    }
                },
                new ServiceProxy.OnServiceFailure() {
                    @Override
                    public void onFailure(Exception ex) {
                        Log.d(TAG, "onFailure - Media:" + ex.getMessage());
                        setUpHomeScreen(null, Constants.FAILURE);
                    }
                }
        );
    }

    /**
     * The underlined change-store link is shown and faded in only when a default store is stored.
     * Tapping it opens the map and then clears the stored default store.
     */
    private void setUpChangeStoreTV(au.com.bralenor.offers.model.View landingView) {
        TextView changeStore = ((TextView) findViewById(R.id.tvChangeMyStore));

        changeStore.setText(landingView.getCaption("ChangeStoreButton"));
        changeStore.setVisibility(Cookies.DefaultStore.get(this) == null ? View.GONE : View.VISIBLE);

        if (Cookies.DefaultStore.get(this) != null)
            changeStore.setAnimation(getAnimation(Constants.FADE_IN_TIME));

        changeStore.setPaintFlags(changeStore.getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);

        changeStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivity(new Intent(MainActivity.this, MapActivity.class), Constants.SLIDE_LEFT_TO_RIGHT);
                Cookies.DefaultStore.clear(MainActivity.this);
            }
        });
    }

    /**
     * With no stored store the default caption is capitalised and used. Otherwise the
     * LocalStoreButton caption is a format string whose argument is the capitalised store name.
     */
    private void setUpStoreName(au.com.bralenor.offers.model.View landingView, Context context) {
        final Button myStoreButton = (Button) findViewById(R.id.my_store_button);
        Store store = Cookies.DefaultStore.get(context);

        String text;
        if (store == null)
            text = StringUtil.capitalize(landingView.getCaption("LocalStoreButtonDefaultText"));
        else
            text = String.format(landingView.getCaption("LocalStoreButton"), StringUtil.capitalize(store.StoreName));

        myStoreButton.setText(text);

        myStoreButton.setAnimation(getAnimation(Constants.FADE_IN_TIME));
    }

    /**
     * If Play services is unavailable, the library's error dialog for that status is shown;
     * cancelling it finishes the activity.
     */
    private void showErrorDialogWhenNoGooglePlayServices() {
        int available = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        if (available != ConnectionResult.SUCCESS) {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(available,
                    this, 0, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            MainActivity.this.finish();
                        }
                    });
            dialog.show();
        }
    }

    /**
     * My-store opens the voucher list for the stored store, or the map when none is set; near-me
     * always opens the map.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_store_button:
                if (Cookies.DefaultStore.isSet(this)) {
                    Store store = Cookies.DefaultStore.get(this);
                    this.launchActivity(IntentHelper.getVoucherListActivityIntent(this, store, false), Constants.SLIDE_LEFT_TO_RIGHT);
                } else {
                    this.launchActivity(new Intent(this, MapActivity.class), Constants.SLIDE_LEFT_TO_RIGHT);
                }
                break;

            case R.id.near_me_button:
                this.launchActivity(new Intent(this, MapActivity.class), Constants.SLIDE_LEFT_TO_RIGHT);
                break;
        }
    }

    /**
     * Builds a fade from fully transparent to opaque over the given milliseconds, speeding up as
     * it goes.
     */
    private AnimationSet getAnimation(int duration) {
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setDuration(duration);

        AnimationSet aniSet = new AnimationSet(false);
        aniSet.addAnimation(fadeIn);

        return aniSet;
    }
}
