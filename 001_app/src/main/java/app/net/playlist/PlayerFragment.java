/*
 * Hosts an ExoPlayer channel player: the activity hands it a ChannelEntity, resolveAndPlay sends
 * the item's link to LibLinkBroker, and the resolved URL and headers become an OkHttp data source
 * factory (makeReady) from which play builds a DASH, SmoothStreaming, HLS or progressive source.
 * Lifecycle callbacks create and release the player, views and error handler; initializePlayer
 * builds its own player, while customPlayerInit adopts one supplied by the broker.
 * PlayerEventListener retries stalled or ended live streams, moves to the next channel when finite
 * content ends, and reports unsupported tracks. PlaybackState carries URL, position and track
 * parameters across releases through the OnActionListener host.
 */
package app.net.playlist;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;


import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bririfen.raldetec.MainApplication;
import com.bririfen.raldetec.R;
import com.bririfen.raldetec.presentation.view.custom.PlayerControlView;
import com.bririfen.raldetec.presentation.view.custom.ScreenLayout;
import com.raldetec.lib.connector.Factory;
import com.raldetec.lib.connector.LibLinkBroker;
import com.raldetec.lib.connector.ParseMediaSource;
import com.raldetec.lib.infrustuctrue.ILibLinkCallback;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import app.tv.client.data.LoadErrorHandler;
import i.a.a.model.io.local.database.entity.ChannelEntity;

import app.login.presenter.StreamErrorMapper;

import app.client.core.util.ContextInitializer;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

/**
 * Key and touch events reach it through ScreenLayout's handler interfaces, registered during
 * player setup; the host activity must implement OnActionListener.
 */
public class PlayerFragment extends Fragment implements ScreenLayout.DispatchKeyEventHandler, ScreenLayout.DispatchTouchEventHandler {

    private static final String RESIZE_MODE = "RESIZE_MODE";
    private static final String BUFFER_SIZE = "BUFFER_SIZE";
    /**
     * Scoped to this fragment's own ViewModelStore in onActivityCreated and handed to the control
     * view during player setup.
     */
    public ChannelViewModel viewModel;
    /**
     * Reset by play for each item and filled at the first READY; at STATE_ENDED it decides whether
     * to move to the next channel.
     */
    public ResumeTracker resumeTracker = new ResumeTracker();
    /**
     * Previous player state, -1 until the first change; the ENDED branch reads it to tell an end
     * that followed buffering from one that did not.
     */
    public int lastPlaybackState = -1;
    public ChannelEntity previousItem = null;
    /**
     * FILL unless onCreate or restoreState reads another value from a Bundle under RESIZE_MODE.
     */
    public int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL;
    /**
     * Milliseconds of media that must be buffered before playback starts; passed as the third
     * argument of setBufferDurationsMs.
     */
    public int bufferSize = 5000;
    /**
     * One shared instance so removeCallbacks can cancel a pending retry; it re-resolves whatever
     * currentItem is when it runs, without the info view.
     */
    public final Runnable retryRunnable = () -> resolveAndPlay(this.currentItem, false);
    public DefaultTrackSelector trackSelector;
    public PlayerView playerView;
    public GestureDetector gestureDetector;
    public PlayerControlView controlView;
    public View audioTrackView;
    public TextView audioTrackTitle;
    public TextView channelNumberView;
    public SimpleExoPlayer player;
    public PlaybackState playbackState;
    public ChannelEntity currentItem;
    public ScreenLayout screenLayout;
    public Unbinder unbinder;
    public OnActionListener listener;
    public StreamErrorMapper errorMessageProvider;
    public LoadErrorHandler loadErrorHandler;
    public DefaultExtractorsFactory extractorsFactory;
    public TrackGroupArray trackGroups;
    public OkHttpClient httpClient;

    /**
     * Channel number of the last item that reached READY; -1 means none, and releasePlayer resets
     * it.
     */
    public int lastChannelNumber = -1;
    /**
     * Set by play when the info view is shown while the menu is hidden; -1 means none.
     */
    public int pendingChannelNumber = -1;

    /**
     * Static entry used by PlayerEventListener.onTracksChanged to save state on the enclosing
     * fragment.
     */
    public static void saveStateOf(PlayerFragment fragment) {
        fragment.saveState();
    }

    /**
     * Must run after onCreateView, because getView is required non-null, and after
     * onActivityCreated, because the control view receives viewModel; it returns without doing
     * anything when the fragment has no activity.
     */
    public final void initializePlayer() {


        final Activity activity = getActivity();
        if (activity == null) return;

        if (listener != null) {
            listener.onDismissControls();
        }

        View view = getView();
        Objects.requireNonNull(view, "onCreateView must be called before calling initializePlayer. Root view is null");
        playerView = view.findViewById(R.id.player_view);

        audioTrackTitle = view.findViewById(R.id.audio_track_title);
        audioTrackView = view.findViewById(R.id.audio_track);

        channelNumberView = view.findViewById(R.id.top_channel_number_view);


        controlView = view.findViewById(R.id.control_view);
        controlView.setViewModel(viewModel);

        screenLayout = view.findViewById(R.id.container);
        screenLayout.setDispatchKeyEventHandler(this);
        screenLayout.setDispatchTouchEventHandler(this);

        // Change buffering indicator.
        playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING);

        // Handle error.
        errorMessageProvider = new StreamErrorMapper(activity);
        playerView.setErrorMessageProvider(errorMessageProvider);

        loadErrorHandler = new LoadErrorHandler();
        // Called with the running error count for a load; a message is shown only for a socket
        // timeout or once the count passes 10, and never for an EOFException, whether direct or
        // wrapped as HttpDataSourceException over IOException over EOFException. Example: an error
        // count of 11 shows a message, a count of 3 does not unless it is a timeout.
        loadErrorHandler.listener = (dataSpec, loadInfo, error, errorCount) -> {
            if (getActivity() == null) return;

            if (error instanceof SocketTimeoutException || errorCount > 10) {
                if (!(error instanceof EOFException)
                        && !(error instanceof HttpDataSource.HttpDataSourceException && error.getCause() instanceof IOException && error.getCause().getCause() instanceof EOFException)) {
                    // View changes are posted to the UI thread, and the fields are checked again
                    // there because releasePlayer may have cleared them meanwhile.
                    getActivity().runOnUiThread(() -> {
                        if (errorMessageProvider == null || playerView == null) return;
                        String message = errorMessageProvider.describeError(error);
                        if (message == null) return;
                        playerView.setCustomErrorMessage(message);
                    });
                }
            }
        };

        // Setup player.
        ExoTrackSelection.Factory factory = new AdaptiveTrackSelection.Factory();
        // A fresh selector for each player; play later applies the saved track parameters to it.
        trackSelector = new DefaultTrackSelector(factory);
        // Cleared so the first onTracksChanged of the new player always counts as a change.
        trackGroups = null;

        RenderersFactory renderersFactory = new DefaultRenderersFactory(activity)
                        .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
        // Only the buffer-for-playback threshold is customised, from bufferSize (5000 means 5 s
        // buffered before playback starts); time thresholds take priority over size because the
        // byte target is unset.
        LoadControl loadControl = new DefaultLoadControl.Builder()
                .setAllocator(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE))
                .setBufferDurationsMs(DefaultLoadControl.DEFAULT_MIN_BUFFER_MS,
                          DefaultLoadControl.DEFAULT_MAX_BUFFER_MS,
                        bufferSize,
                        DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS)
                .setPrioritizeTimeOverSizeThresholds(true)
                .setTargetBufferBytes(C.LENGTH_UNSET)
                .createDefaultLoadControl();

        // Used only by progressive sources in createMediaSource; the TS flag lets playback start
        // on keyframes that are not IDR frames.
        extractorsFactory =new DefaultExtractorsFactory()
                .setTsExtractorFlags(
                               DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES);

        // Reuses the shared cookie jar MainApplication.cookieJar when present, otherwise builds one from
        // MainApplication.cookieManager.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        JavaNetCookieJar cookieJar = MainApplication.cookieJar;
        builder.cookieJar(cookieJar == null ? new JavaNetCookieJar(MainApplication.cookieManager) : cookieJar);
        // Kept for makeReady, which builds each non-RTMP data source factory on this client, so
        // those requests share the application's cookies.
        httpClient = builder.build();

        player =    new SimpleExoPlayer.Builder(activity, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).build();

        // This listener drives retries, next-channel moves and track checks for the new player.
        player.addListener(new PlayerEventListener());

        player.setPlayWhenReady(true);

        Objects.requireNonNull(playerView, "The player view cannot be null");

        playerView.setResizeMode(resizeMode);
        playerView.setPlayer(player);
        // The built-in controller is off and the view is not clickable, so taps reach
        // screenLayout's click listener and controls come from controlView instead.
        playerView.setUseController(false);
        playerView.setClickable(false);

        controlView.setPlayer(player);
        controlView.show();


        // A tap does nothing when no listener is attached; otherwise a hidden control view is
        // shown before the host is told.
        screenLayout.setOnClickListener(clickedView -> {
            if (listener != null) {
                if  (controlView != null && controlView.isHidden()) {
                    controlView.show();
                }

                listener.onScreenClicked();
            }
        });

        // Focus on the container lets its key handler route remote keys to onKeyEvent.
        screenLayout.requestFocus();


        if (controlView != null) {
            // The star flips locally before the host is told; -1 is passed as the visibility
            // argument.
            controlView.setFavoriteToggleListener(v -> {
                if (controlView == null) return;

                if (listener != null) {
                    controlView.setFavorite(!controlView.isFavorite());
                    listener.onFavoriteChanged(currentItem, -1);
                }
            });

            controlView.setSettingsClickListener( v -> {
                if (trackSelector == null) return;


                // settingsShowing blocks a second dialog until the first one's dismiss callback
                // clears it; nothing opens when the selector offers no selectable tracks.
                if (!settingsShowing && TrackSelectionDialog.hasSelectableTracks(trackSelector)) {
                    settingsShowing = true;
                    TrackSelectionDialog dialog = TrackSelectionDialog.createForTrackSelector(trackSelector, dismissedDialog -> {
                        settingsShowing = false;
                    });
                    if (getActivity() == null) return;
                    dialog.show(getActivity().getSupportFragmentManager(), /* tag= */ null);
                }
            });
        }

        // GestureListener does not keep the fragment argument; flings go to BaseGestureListener.
        gestureDetector = new GestureDetector(getContext(), new GestureListener(this));
    }

    /**
     * True while a TrackSelectionDialog opened from the settings button is on screen.
     */
    public boolean settingsShowing;

    /**
     * Same wiring as initializePlayer, but the player and trackSelector are not built here:
     * resolveAndPlay sets them from the broker first, and a null player would fail at addListener.
     */
    public final void customPlayerInit() {
        final Activity activity = getActivity();
        if (activity == null) return;

        if (listener != null) {
            listener.onDismissControls();
        }

        View view = getView();
        Objects.requireNonNull(view, "onCreateView must be called before calling initializePlayer. Root view is null");
        playerView = view.findViewById(R.id.player_view);

        audioTrackTitle = view.findViewById(R.id.audio_track_title);
        audioTrackView = view.findViewById(R.id.audio_track);

        channelNumberView = view.findViewById(R.id.top_channel_number_view);


        controlView = view.findViewById(R.id.control_view);
        controlView.setViewModel(viewModel);

        screenLayout = view.findViewById(R.id.container);
        screenLayout.setDispatchKeyEventHandler(this);
        screenLayout.setDispatchTouchEventHandler(this);

        // Change buffering indicator.
        playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING);

        // Handle error.
        errorMessageProvider = new StreamErrorMapper(activity);
        playerView.setErrorMessageProvider(errorMessageProvider);

        loadErrorHandler = new LoadErrorHandler();
        loadErrorHandler.listener = (dataSpec, loadInfo, error, errorCount) -> {
            if (getActivity() == null) return;

            if (error instanceof SocketTimeoutException || errorCount > 10) {
                if (!(error instanceof EOFException)
                        && !(error instanceof HttpDataSource.HttpDataSourceException && error.getCause() instanceof IOException && error.getCause().getCause() instanceof EOFException)) {
                    getActivity().runOnUiThread(() -> {
                        if (errorMessageProvider == null || playerView == null) return;
                        String message = errorMessageProvider.describeError(error);
                        if (message == null) return;
                        playerView.setCustomErrorMessage(message);
                    });
                }
            }
        };

        // Setup player.
        trackGroups = null;

        RenderersFactory renderersFactory = new DefaultRenderersFactory(activity)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
        LoadControl loadControl = new DefaultLoadControl.Builder()
                .setAllocator(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE))
                .setBufferDurationsMs(DefaultLoadControl.DEFAULT_MIN_BUFFER_MS,
                        DefaultLoadControl.DEFAULT_MAX_BUFFER_MS,
                        bufferSize,
                        DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS)
                .setPrioritizeTimeOverSizeThresholds(true)
                .setTargetBufferBytes(C.LENGTH_UNSET)
                .createDefaultLoadControl();
        extractorsFactory =new DefaultExtractorsFactory()
                .setTsExtractorFlags(
                        DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        JavaNetCookieJar cookieJar = MainApplication.cookieJar;
        builder.cookieJar(cookieJar == null ? new JavaNetCookieJar(MainApplication.cookieManager) : cookieJar);
        httpClient = builder.build();


        // Each adopted player gets its own PlayerEventListener, so retries and track checks keep
        // working after the swap.
        player.addListener(new PlayerEventListener());
        player.setPlayWhenReady(true);

        Objects.requireNonNull(playerView, "The player view cannot be null");

        playerView.setResizeMode(resizeMode);
        playerView.setPlayer(player);
        playerView.setUseController(false);
        playerView.setClickable(false);

        controlView.setPlayer(player);
        controlView.show();


        screenLayout.setOnClickListener(clickedView -> {
            if (listener != null) {
                if  (controlView != null && controlView.isHidden()) {
                    controlView.show();
                }

                listener.onScreenClicked();
            }
        });

        screenLayout.requestFocus();


        if (controlView != null) {
            controlView.setFavoriteToggleListener(v -> {
                if (controlView == null) return;

                if (listener != null) {
                    controlView.setFavorite(!controlView.isFavorite());
                    listener.onFavoriteChanged(currentItem, -1);
                }
            });

            controlView.setSettingsClickListener( v -> {
                if (trackSelector == null) return;


                if (!settingsShowing && TrackSelectionDialog.hasSelectableTracks(trackSelector)) {
                    settingsShowing = true;
                    TrackSelectionDialog dialog = TrackSelectionDialog.createForTrackSelector(trackSelector, dismissedDialog -> {
                        settingsShowing = false;
                    });
                    if (getActivity() == null) return;
                    dialog.show(getActivity().getSupportFragmentManager(), /* tag= */ null);
                }
            });
        }

        gestureDetector = new GestureDetector(getContext(), new GestureListener(this));
    }

    /**
     * A second call does nothing, since all work is skipped once player is null.
     */
    public final void releasePlayer() {
        try {
            if (player != null) {
                if (playbackState != null) {
                    // State is saved before release so position and track choices are read from a
                    // live player.
                    saveState();
                }

                player.release();

                // Both channel markers go back to none, so the next READY or play sets them fresh.
                pendingChannelNumber = -1;
                lastChannelNumber = -1;

                player = null;

                // Pending retries are cancelled while the view that posted them is still
                // referenced.
                if (playerView != null) {
                    playerView.removeCallbacks(retryRunnable);
                }
                playerView = null;

                screenLayout = null;

                trackSelector = null;
                gestureDetector = null;


                // With errorMessageProvider and playerView null, a load error delivered after
                // release shows nothing.
                errorMessageProvider = null;
                loadErrorHandler = null;

                extractorsFactory = null;
            }
        } catch (Throwable t) {

        }
    }

    /**
     * Copies the selector's parameters and the player's play-when-ready, window and position into
     * playbackState, then hands it to the host; a null selector or player is skipped.
     */
    public final void saveState() {
        if (playbackState == null) return;

        PlaybackState.applySelector(playbackState, trackSelector);

        playbackState.capturePlayer(player);
        if (listener != null) {
            listener.onSaveState(playbackState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host is told the fragment is ready before viewModel exists.
        if (listener != null) {
            listener.onFragmentReady();
        }

        Activity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Can't create ViewModelProvider for detached fragment");
        }
        Application application = activity.getApplication();
        if (application == null) {
            throw new IllegalStateException("Your activity/fragment is not yet attached to Application. You can't request ViewModel before onCreate call.");
        }
        // The fragment's own ViewModelStore is used, so this ChannelViewModel lives as long as the
        // fragment, not the activity.
        viewModel = new ViewModelProvider(getViewModelStore(),
                ViewModelProvider.AndroidViewModelFactory.getInstance(application)).get(ChannelViewModel.class);


        ContextInitializer.initialize(getContext());

        if (screenLayout != null) {
            screenLayout.requestFocus();   // Set focus for key events
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching to a context that is not an OnActionListener fails at once.
        if (!(context instanceof OnActionListener)) {
            throw new RuntimeException(context.toString() + " must implement OnActionListener");
        }

        listener = (OnActionListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle arguments = getArguments();
        if (arguments != null) {
            resizeMode = arguments.getInt(RESIZE_MODE, resizeMode);
            // No default is passed here, so arguments without BUFFER_SIZE set bufferSize to 0.
            bufferSize = arguments.getInt(BUFFER_SIZE);
        }

        // A fresh state with unset window and position, so the first play does not seek.
        playbackState = new PlaybackState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player, container, false);
        // The Unbinder is released in onDestroy; player setup looks its views up with
        // findViewById.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Later listener checks see null, so callbacks arriving after detach skip the host.
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // On API 23 and below the player lives from onResume to onPause; on newer versions it
        // lives from onStart to onStop.
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // On newer versions the player is also rebuilt here whenever it is null at resume.
        if (Util.SDK_INT <= Build.VERSION_CODES.M || player == null) {
            initializePlayer();
            if (playerView != null) {
                playerView.onResume();
            }
        }

        // Runs on every resume, re-resolving currentItem; it does nothing while currentItem is
        // null.
        resolveAndPlay(currentItem, true);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            initializePlayer();
            if (playerView != null) {
                playerView.onResume();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            if (playerView != null) {
                playerView.onPause();
            }
        }

        // Release happens here on every API level; on API 23 and below onPause has already
        // released, so this call finds player null.
        releasePlayer();
    }

    @Override
    public void showController() {
        if (controlView == null) return;

        controlView.show();
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        // Only non-up actions are handled; every key-up is left to other handlers.
        if (action == KeyEvent.ACTION_UP) return false;

        // While the controls are on screen they get the keys: only DPAD_UP on the top row is
        // consumed, calling show again instead of moving focus out.
        if (controlView != null && controlView.isShowing()) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP && controlView.isTopRowFocused()) {
                controlView.show();
                return true;
            }

            return false;
        }

        // With controls hidden, left and right switch channels and up expands the controls with
        // focus on their first item; these keys are consumed even without a listener.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (listener != null) {
                    listener.onPreviousChannel();
                }
                return true;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (listener != null) {
                    listener.onNextChannel();
                }
                return true;

            case KeyEvent.KEYCODE_DPAD_UP:
                if (controlView != null) {
                    controlView.expand();
                    controlView.focusFirstItem();
                }
                return true;

            default:
                // getNumber yields the digit for number keys; non-digits fall through to return
                // false.
                char number = event.getNumber();
                // Check channel number entry
                if (channelNumberView != null && listener != null && Character.isDigit(number)) {
                    // The first digit shows the entry view and starts one 2.5 s timer; later
                    // digits do not restart it, so the window counts from the first press.
                    if (!channelNumberView.isShown()) {
                        channelNumberView.setText("0000");
                        channelNumberView.setVisibility(View.VISIBLE);

                        // Autohide
                        channelNumberView.postDelayed(() -> {
                            // On expiry the shown number becomes a zero-based index: 0053 is
                            // parsed as 53 and 52 is passed on, while 0000 passes nothing.
                            int channelNumber = Integer.parseInt(channelNumberView.getText().toString());
                            // the fragment may have been detached meanwhile
                            if (channelNumber > 0 && channelNumberView.getText().length() <= 5 && listener != null) {
                                listener.onChannelNumberEntered(--channelNumber);
                            }

                            channelNumberView.setVisibility(View.GONE);
                        }, 2500);   // 2500/1000 = 2.5 seconds
                    }

                    // A digit is appended while the value is non-zero and shorter than five
                    // characters, otherwise it starts over. Trace: 5 gives 0005, 3 gives 0053, 7
                    // gives 0537, 2 gives 5372, 9 gives 53729, and a further 1 restarts at 0001; a
                    // leading 0 stays 0000.
                    String tempNumber = channelNumberView.getText().toString();
                    int currentNumber = Integer.parseInt(tempNumber);
                    int newNumber = Integer.parseInt(
                            currentNumber > 0 && tempNumber.length() < 5
                                    ? Integer.toString(currentNumber) + Character.toString(number)
                                    : Character.toString(number)
                    );

                    // Zero padding keeps four or five characters, which the timer's length check
                    // relies on.
                    channelNumberView.setText(String.format(Locale.US,"%04d", newNumber));
                    return true;
                }
                break;
        }

        return false;
    }

    /**
     * Reads the same keys as onCreate; the Bundle must not be null.
     */
    public final void restoreState(Bundle savedInstanceState) {
        resizeMode = savedInstanceState.getInt(RESIZE_MODE, resizeMode);
        bufferSize = savedInstanceState.getInt(BUFFER_SIZE);
    }

    public void play(ChannelEntity item, boolean displayInfoView) {
        // The tracker is reset before any early return, so the next READY records the new item's
        // duration.
        resumeTracker.reached = false;
        resumeTracker.liveOrUnknown = true;
        resumeTracker.durationMs = C.TIME_UNSET;

        // previousItem lets onTracksChanged show unsupported-track toasts only when the item
        // changed; currentItem is stored even when playback cannot start yet, so onResume can play
        // it later.
        previousItem = currentItem;
        currentItem = item;

        if (item == null) return;
        // Without the views and selector from player setup nothing is prepared.
        if (playerView == null || trackSelector == null || controlView == null) return;



        // Saved position and track parameters carry over only for the same URL; a new URL starts
        // from a default state.
        if (playbackState == null || !Objects.equals(item.url, playbackState.url)) {
            playbackState = new PlaybackState();
            playbackState.url = item.url;
        }





        // Clears any error message from the previous attempt before the new source loads.
        playerView.setCustomErrorMessage(null);
        controlView.setChannel(currentItem);
        trackSelector.setParameters(playbackState.trackParameters);

        MediaSource mediaSource = null;

        Objects.requireNonNull(getContext(), "getContext() cannot be null prepare media failed");

        Uri uri = Uri.parse(item.url);

        // RTMP links get their own data source; all others use item.factory, which makeReady fills
        // from the resolved headers.
        if(item.url.startsWith("rtmp://")){
            RtmpDataSourceFactory rtmpDataSourceFactory = new RtmpDataSourceFactory();
            mediaSource = createMediaSource(uri,rtmpDataSourceFactory);
        }else{
            if(TextUtils.isEmpty(item.userAgent)){
                int id = item.entryIndex;
                if (MainApplication.appConfig != null && MainApplication.appConfig.getEntries().length - 1 >= id) {
                    String entry = MainApplication.appConfig.getEntries()[id];
                }
                mediaSource = createMediaSource(uri,item.factory);
            }else{
                mediaSource = createMediaSource(uri,item.factory);
            }

        }


        // A null source, returned for TYPE_NONE, stops and resets the player instead of
        // preparing.
        if (mediaSource == null) {
            player.stop(true);
        } else {
            // Resume position if same item, use default if new item
            boolean hasStartPosition = false;
            // Resume only when the state belongs to this URL and a window was captured. Example: a
            // release saved window 0 at 42000 ms, so replaying the same URL seeks there and
            // prepares without resetting position; a new URL has INDEX_UNSET and starts at the
            // default.
            if (Objects.equals(item.url, playbackState.url) && playbackState.windowIndex != C.INDEX_UNSET) {
                hasStartPosition = true;
                player.seekTo(playbackState.windowIndex, playbackState.positionMs);
            }

            player.prepare(mediaSource, !hasStartPosition, false);
            player.setPlayWhenReady(true);
        }

        // Also update the on screen controls
        if (displayInfoView && listener != null) {
            // The info view is not shown automatically while the host's menu is open.
            if (!listener.isMenuVisible()) {
                pendingChannelNumber = currentItem.number;

                // Auto show control and channel info views
                controlView.showChannelInfo(false);
            }
        }

    }

    /**
     * Entry point for playing an item: the link goes through LibLinkBroker, and playback starts
     * from its callback rather than from this call. A null item does nothing.
     */
    public void resolveAndPlay(ChannelEntity item, boolean displayInfoView)
    {


       if ( item != null )
       {
           // originalUrl keeps the link as first given. Example: url A is stored as originalUrl,
           // the broker resolves it to B and url becomes B; a retry resets url to A before
           // resolving again, so the broker is always given the unresolved link.
           if( item.originalUrl != null && !item.originalUrl.isEmpty() ){
               item.url = item.originalUrl ;
           }else{
               item.originalUrl = item.url ;
           }


                // receivedData or failed may arrive after this method has returned.
                new LibLinkBroker().linkBroker( getActivity(),  item.url  , new ILibLinkCallback() {
                    @Override
                    public void receivedData(String url, HashMap<String, String> headers,DefaultTrackSelector defaultTrackSelector, SimpleExoPlayer brokerPlayer) {
                        item.url = url;
                        item.headers = headers;


                        // When the broker supplies its own player, the current one is released and
                        // replaced together with its track selector, and customPlayerInit re-wires
                        // views and listeners to it.
                        if(brokerPlayer!=null){
                            if(player!=null){
                                player.release();
                            }
                            player = brokerPlayer;
                            trackSelector =defaultTrackSelector;
                            customPlayerInit();
                        }

                        // isOriginal false routes through makeReady, so the resolved headers shape
                        // the data source.
                        playCurrentThread(item,displayInfoView,false);
                    }

                    // No link came: the error view says so until the next play clears it.
                    @Override
                    public void failed(Exception error) {
                        Activity activity = getActivity();
                        if (activity == null) return;
                        activity.runOnUiThread(() -> {
                            if (playerView != null) playerView.setCustomErrorMessage(activity.getString(R.string.error_generic));
                        });
                    }
                });

            }
    }



    public void playCurrentThread( ChannelEntity item,  boolean displayInfoView,  boolean isOriginal){
        try{
            System.out.println("playCurrentThread call ");
            System.out.println("Thread url"+item.url);
            System.out.println("Thread headers"+item.headers);
        }catch (Exception exception){
            exception.printStackTrace();
        }

        // the link may resolve after the fragment has left its activity
        Activity activity = getActivity();
        if (activity == null) return;
        // Player and view calls are posted to the UI thread whichever thread delivered the
        // callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isOriginal true plays with the item's existing factory; false builds one first
                // in makeReady.
                if(isOriginal){
                    play(item, displayInfoView );
                }else{

                    System.out.println("Thread headers --- "+ item.headers);
                    makeReady( item, displayInfoView, item.headers);
                }
            }
        });
    }




    /**
     * headers must not be null. User agent order: the resolved User-Agent header, then the item's
     * userAgent, then a fixed fallback string.
     */
    public void makeReady( ChannelEntity info, boolean displayInfoView, HashMap<String, String> headers ){



        String userAgent =    headers.get("User-Agent");
        if(userAgent == null){
            if(!TextUtils.isEmpty(info.userAgent)){
                userAgent = info.userAgent;
            }else{
                userAgent = "AOS OPTV";
            }
        }

        // Built on httpClient, so it shares the cookie jar chosen during player setup; httpClient
        // must already be set by initializePlayer or customPlayerInit.
        OkHttpDataSourceFactory dataSourceFactory =new Factory().getFactory(getActivity(),userAgent,headers,  httpClient );


        System.out.println(dataSourceFactory==null);
        System.out.println(dataSourceFactory);

        // play reads this factory when building the media source for non-RTMP links.
        info.factory =dataSourceFactory;
        System.out.println("PLAYING CONTENT");
        play(info, displayInfoView );
    }




    /**
     * Inner class so it reads and writes the fragment's player, views and tracker directly.
     */
    public class PlayerEventListener implements Player.EventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            // Nothing runs once releasePlayer has cleared the view.
            if (playerView == null) return;

            // Cancel the pending retry
            playerView.removeCallbacks(retryRunnable);


            // Because every state change first cancels the pending retry, a live stream is retried
            // only if it stays in BUFFERING for the full 30 s.
            if (playbackState == Player.STATE_BUFFERING) {
                // Retry live streams that keep buffering
                if (player != null && (player.isCurrentWindowLive() || player.getDuration() == C.TIME_UNSET)) {
                    // Live windows or an unknown duration qualify; finite content is left to keep
                    // buffering.
                    playerView.postDelayed(retryRunnable, 30 * 1000);
                }
            } else if (playbackState == Player.STATE_READY) {
                // The duration is recorded only at the first READY of each item.
                resumeTracker.recordDuration(player);

                if (currentItem != null) {
                    lastChannelNumber = currentItem.number;
                }

                // Clear existing custom player error message
                playerView.setCustomErrorMessage(null);

                if (listener != null) {
                    // Reports the current video format, which is null when no video track is
                    // playing.
                    listener.onVideoFormatChanged( player.getVideoFormat());

                    if (!listener.isMenuVisible()) {
                        if (controlView != null && controlView.isHidden()) {
                            controlView.showTemporarily();
                        }
                    }
                }

            } else if (playbackState == Player.STATE_ENDED) {
                // Finite content that ends with the duration seen at READY moves on: a 600000 ms
                // item that reaches READY and ends at 600000 ms goes to the next channel, while a
                // live one falls through.
                if (resumeTracker.shouldResume(player)) {
                    if (listener != null) {
                        listener.onNextChannel();
                    }
                } else if (lastPlaybackState == Player.STATE_BUFFERING) {
                    // An end straight after buffering waits 5 s before retrying; any other end
                    // re-resolves at once.
                    playerView.postDelayed(retryRunnable, 5 * 1000);
                } else {
                    resolveAndPlay(currentItem, false);
                }
            }

            // Stored last so the ENDED branch compares against the state before this one.
            lastPlaybackState = playbackState;
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {

        }

        @Override
        public void onTracksChanged(
                TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // Every track change saves state, so the host keeps the current track parameters.
            saveStateOf(PlayerFragment.this);
            // The parameter shadows the field; the checks run only when the player reports a
            // different array, and the field is updated below.
            if (trackGroups != PlayerFragment.this.trackGroups) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                // Toasts only when the item changed since the previous play, with one message:
                // both unsupported, video only, or audio only.
                if (mappedTrackInfo != null && previousItem != currentItem) {
                    boolean videoUnsupported = mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS;
                    boolean audioUnsupported = mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS;

                    if (audioUnsupported && videoUnsupported) {
                        Toast.makeText(getContext(), getContext().getString(R.string.error_unsupported_audio_video), Toast.LENGTH_LONG).show();
                    } else if (videoUnsupported) {
                        Toast.makeText(getContext(), getContext().getString(R.string.error_unsupported_video), Toast.LENGTH_LONG).show();
                    } else if (audioUnsupported) {
                        Toast.makeText(getContext(), getContext().getString(R.string.error_unsupported_audio), Toast.LENGTH_LONG).show();
                    }
                }

                PlayerFragment.this.trackGroups = trackGroups;

                // With exactly one track group, the stream counts as audio-only unless a format
                // has a non-null MIME type outside audio/. Example: one group of audio/mp4a-latm
                // shows the audio view with the channel name; a single video group hides it, as do
                // two or more groups.
                boolean audioOnly = true;
                // Check if the current track is audio only
                if (trackGroups.length == 1) {
                    for (int index = 0; index < trackGroups.length; ++index) {
                        TrackGroup trackGroup = trackGroups.get(index);
                        for (int j = 0; j < trackGroup.length; ++j) {
                            Format format = trackGroup.getFormat(j);
                            if (format != null) {
                                if (format.sampleMimeType != null && !format.sampleMimeType.startsWith("audio/")) {
                                    audioOnly = false;
                                    break;
                                }
                            }
                        }
                    }

                    if (audioOnly) {
                        String audioTrack = currentItem == null ? "" : currentItem.name;

                        // Display track information
                        if (audioTrackView != null && audioTrackTitle != null) {
                            audioTrackTitle.setText(audioTrack);
                            audioTrackView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (audioTrackView != null) audioTrackView.setVisibility(View.GONE);
                    }
                } else {
                    if (audioTrackView != null) audioTrackView.setVisibility(View.GONE);
                }


            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {

            System.out.println("Playback error call");
            // Any playback error re-resolves the current item and shows the info view.
            resolveAndPlay(currentItem, true);
        }
    }

    /**
     * Needs loadErrorHandler and extractorsFactory from player setup. ParseMediaSource decides the
     * type; each adaptive type gets its own factory, and all sources share the broker's DRM
     * session manager and loadErrorHandler.
     */
    public final MediaSource createMediaSource(Uri uri ,DataSource.Factory dataSourceFactory ) {
        int type = ParseMediaSource.getMediaSourceByType(getActivity(),uri,dataSourceFactory);
        if (type == C.TYPE_DASH) {

            return new DashMediaSource.Factory(dataSourceFactory).setDrmSessionManager(LibLinkBroker.drmSessionManager)
                    .setLoadErrorHandlingPolicy(loadErrorHandler)
                    .createMediaSource(uri);

        } else if (type == C.TYPE_SS) {

            return new SsMediaSource.Factory(dataSourceFactory).setDrmSessionManager(LibLinkBroker.drmSessionManager)
                    .setLoadErrorHandlingPolicy(loadErrorHandler)
                    .createMediaSource(uri);

        } else if (type == C.TYPE_HLS) {

            return new HlsMediaSource.Factory( dataSourceFactory).setDrmSessionManager(LibLinkBroker.drmSessionManager)
                    .setLoadErrorHandlingPolicy(loadErrorHandler)
                    .createMediaSource(uri);

        } else if (type == C.TYPE_OTHER) {

            return new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).setDrmSessionManager(LibLinkBroker.drmSessionManager)
                    .setLoadErrorHandlingPolicy(loadErrorHandler)
                    .createMediaSource(uri);
        } else if (type == ParseMediaSource.TYPE_NONE) {
            // TYPE_NONE yields null, which play turns into stopping the player.
            return null;
        }

        // Types outside the checked ones fall back to a progressive source, the same as
        // TYPE_OTHER.
        return new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).setDrmSessionManager(LibLinkBroker.drmSessionManager)
                .setLoadErrorHandlingPolicy(loadErrorHandler)
                .createMediaSource(uri);
    }

    /**
     * Tracks the item's duration as first seen in READY; play() resets it for each new item.
     * liveOrUnknown is true while the item is live or its length is unknown.
     */
    public static class ResumeTracker {
        public boolean reached = false;
        public boolean liveOrUnknown = true;
        public long durationMs = C.TIME_UNSET;

        /**
         * True only for non-live content whose duration at the end matches the one recorded at
         * READY; false for a null player.
         */
        public boolean shouldResume(Player player) {
            if (player == null) return false;
            return !liveOrUnknown && !player.isCurrentWindowLive() && (player.getDuration() == durationMs);
        }

        public void recordDuration(Player player) {
            if (player == null) return;
            // Keeps the first READY's values; play clears reached for the next item.
            if (reached) return;

            durationMs = player.getDuration();
            liveOrUnknown = player.isCurrentWindowLive() || durationMs == C.TIME_UNSET;
            reached = true;
        }
    }

    /**
     * Implemented by the host activity, as onAttach requires; calls from this fragment are skipped
     * while it is null.
     */
    public interface OnActionListener {
        boolean onFavoriteChanged(ChannelEntity channel, int visibility);

        void onPreviousChannel();

        void onNextChannel();

        void onDismissControls();

        void onChannelNumberEntered(int channelIndex);

        void onScreenClicked();

        boolean isMenuVisible();

        void onFragmentReady();

        void onSaveState(PlaybackState playbackState);

        void onVideoFormatChanged(Format format);
    }

    /**
     * Parcelable so the host can keep it; writeToParcel and the Parcel constructor must use the
     * same field order: url, playWhenReady as a byte, windowIndex, positionMs, trackParameters.
     */
    public static class PlaybackState implements Parcelable {
        public static final Creator<PlaybackState> CREATOR = new Creator<PlaybackState>() {
            @Override
            public PlaybackState createFromParcel(Parcel in) {
                return new PlaybackState(in);
            }

            @Override
            public PlaybackState[] newArray(int size) {
                return new PlaybackState[size];
            }
        };

        public String url = "";
        public boolean playWhenReady;
        public int windowIndex;
        public long positionMs;

        // Use default track selections by default
        public DefaultTrackSelector.Parameters trackParameters;

        public PlaybackState(Parcel in) {
            this.url = in.readString();

            this.playWhenReady = in.readByte() == 1;
            this.windowIndex = in.readInt();
            this.positionMs = in.readLong();

            this.trackParameters = in.readParcelable(DefaultTrackSelector.Parameters.class.getClassLoader());
        }

        /**
         * Defaults are default track parameters, play when ready, an INDEX_UNSET window so play
         * does not seek, and a TIME_UNSET position.
         */
        public PlaybackState() {
            this.trackParameters = new DefaultTrackSelector.ParametersBuilder().build();

            this.playWhenReady = true;
            this.windowIndex = C.INDEX_UNSET;
            this.positionMs = C.TIME_UNSET;
        }

        /**
         * Static form of captureParameters, used by saveState.
         */
        public static void applySelector(PlaybackState playbackState, DefaultTrackSelector trackSelector) {
            playbackState.captureParameters(trackSelector);
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeByte((byte) (playWhenReady ? 1 : 0));
            dest.writeInt(windowIndex);
            dest.writeLong(positionMs);
            dest.writeParcelable(trackParameters, flags);
        }

        public final void capturePlayer(Player player) {
            if (player != null) {
                playWhenReady = player.getPlayWhenReady();
                windowIndex = player.getCurrentWindowIndex();
                // Negative content positions are stored as 0.
                positionMs = Math.max(0, player.getContentPosition());
            }
        }

        public final void captureParameters(DefaultTrackSelector trackSelector) {
            if (trackSelector != null) {
                // The stored parameters change only when a selector exists, so a null selector
                // keeps the last saved ones.
                this.trackParameters = trackSelector.getParameters();
            }
        }

        /**
         * Rebuilds a state from marshalled Parcel bytes; null input or any failure while reading
         * returns null.
         */
        public static PlaybackState fromBytes(byte[] bytes) {
            if (bytes == null)
                return null;
            try {
                Parcel parcel = Parcel.obtain();
                parcel.unmarshall(bytes, 0, bytes.length);
                // Rewound after unmarshall so reading starts at the first field.
                parcel.setDataPosition(0);
                PlaybackState state = CREATOR.createFromParcel(parcel);
                parcel.recycle();
                return state;
            } catch (Throwable t) {
                return null;
            }
        }
    }
}
