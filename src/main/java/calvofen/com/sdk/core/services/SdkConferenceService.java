package calvofen.com.sdk.core.services;

import android.support.annotation.NonNull;

import com.calvofen.android.media.MediaStream;

import eu.codlab.simplepromise.Promise;

import java.util.List;

import org.webrtc.EglBase;
import org.webrtc.VideoRenderer;

import calvofen.com.sdk.events.success.ConferenceRefreshedEvent;
import calvofen.com.sdk.events.success.ConferenceUsersInvitedEvent;
import calvofen.com.sdk.events.success.DeclineConferenceResultEvent;
import calvofen.com.sdk.events.success.GetConferenceHistoryEvent;
import calvofen.com.sdk.events.success.GetConferenceStatusEvent;
import calvofen.com.sdk.models.ConferenceResponse;
import calvofen.com.sdk.models.abs.ConferenceUser;
import calvofen.com.sdk.models.impl.DefaultConferenceUser;

/**
 * Conference contract. Network or server operations return a Promise, while state queries and
 * toggles return directly.
 */
public interface SdkConferenceService {

    /**
     * These are compile-time constants, so callers inline their values; changing them needs every
     * caller rebuilt.
     */
    public static final int MUTE_FACTOR = 10_000;
    public static final int UNMUTE_FACTOR = 1;

    /**
     * Mute the user.
     *
     * @param appUserId user identifier
     * @param mute      the requested mute state
     */
    boolean muteUser(String appUserId, boolean mute);

    boolean mute(boolean mute);

    /**
     * Is the user muted in the current conference
     *
     * @param appId the user alias
     * @return a boolean to know if the user is muted
     */
    boolean isUserMuted(String appId);

    /**
     * Send a broadcast message
     *
     * @param message the message to send
     */
    Promise<Boolean> sendBroadcastMessage(String message);

    /**
     * Check the current speaker id
     *
     * @return the speaker id
     */
    String currentSpeaker();

    /**
     * Allow to perform the conference's replay
     *
     * @param conferenceId the conference to replay
     * @param duration     the duration of the replay
     * @return a promise
     */
    public Promise<Boolean> replay(String conferenceId,
                                   long duration);

    /**
     * Returns the joined conference users in a default parsing state
     *
     * @return a list of users
     */
    @NonNull
    List<DefaultConferenceUser> getConferenceUsers();

    /**
     * Retrieve the current timeout
     *
     * @return the timeout in ms
     */
    long getTimeout();

    /**
     * Get the current conference room size
     *
     * @return the current conference room size
     */
    public int getConferenceRoomSize();

    /**
     * Allow to find an user in the conference using his id
     *
     * @param appId the user's id
     * @return the user found
     */
    ConferenceUser findUserById(String appId);

    /**
     * Gets the current vu meter level for the given id
     *
     * @param participantAlias the appId
     * @return the vu-meter level
     */
    public double getSdkPeerVuMeter(String participantAlias);

    /**
     * Retrieve the current identifier used for identifying the conference
     *
     * @return the identifier
     */
    String getConferenceId();

    String getCurrentConferenceId();

    /**
     * Get the user id.
     *
     * @return user identifier
     */
    String getAliasId();

    /**
     * Logouts current user
     */
    Promise<Boolean> logout();

    /**
     * Register the service
     */
    public void register();

    /**
     * Unregister everything coming from the register
     */
    public void unregister();

    /**
     * Unlike most operations here, it resolves with the created conference's response rather than
     * a Boolean.
     */
    public Promise<ConferenceResponse> create();

    public Promise<Boolean> demo();

    Promise<Boolean> subscribe(String conferenceId);

    Promise<Boolean> unSubscribe();

    Promise<Boolean> subscribeForCall(String externalCallId);

    /**
     * Takes the external call identifier, whereas unSubscribe takes no argument.
     */
    Promise<Boolean> unSubscribeFromCall(String externalCallId);

    public Promise<Boolean> join(String conferenceId);

    public Promise<Boolean> listenConference(String conferenceId);

    public Promise<Boolean> switchCamera();

    /**
     * Sets the current time out in ms
     *
     * @param timeout the timeout to set
     */
    public boolean setTimeOut(long timeout);

    /**
     * Leave the current conference
     */
    public Promise<Boolean> leave();

    /**
     * Toggle the local video
     */
    public void toggleVideo();

    /**
     * Looks history up by name, while getConferenceStatus takes a conference id.
     */
    Promise<GetConferenceHistoryEvent> conferenceHistory(String name);

    Promise<GetConferenceStatusEvent> getConferenceStatus(String conferenceId);

    /**
     * Tells if the user is listening the current conference
     */
    boolean isListenerMode();

    /**
     * Setter paired with isListenerMode.
     */
    void setListenerMode(boolean listenerMode);

    /**
     * Same parameters as MediaService.attachMediaStream, which returns false when no media engine
     * exists.
     */
    boolean attachMediaStream(MediaStream mediaStream, VideoRenderer.Callbacks videoRenderer);

    /**
     * Counterpart of attachMediaStream; pass the same stream and renderer that were attached.
     */
    boolean unAttachMediaStream(MediaStream mediaStream, VideoRenderer.Callbacks videoRenderer);

    Promise<Boolean> joinCalvofenConference(String conferenceAlias);

    /**
     * Set the current user position given his id
     *
     * @param participantId the participant id in the conference
     * @param positionX     the relative X position
     * @param positionY     the relative Y position
     * @return a boolean stating that the position has been set
     */
    boolean setUserPosition(String participantId, double positionX, double positionY);

    /**
     * Toggle the conference recording
     */
    void toggleRecording();

    /**
     * Is the local microphone muted
     *
     * @return the mute state
     */
    boolean isMuted();

    /**
     * Decline the given conference
     *
     * @param conferenceId the conference to decline
     * @return a promise
     */
    public Promise<DeclineConferenceResultEvent> decline(String conferenceId);

    /**
     * Invite the given users into the current conference
     *
     * @param invited the users to invite
     * @return a promise
     */
    public Promise<List<ConferenceRefreshedEvent>> invite(@NonNull List<String> invited);

    boolean isLive();

    /**
     * Same type as MediaService.getEglContext, which yields null before media is created.
     */
    EglBase.Context getEglContext();

    /**
     * Resolves with the whole event object rather than a bare list of users.
     */
    Promise<ConferenceUsersInvitedEvent> getInvitedUsers();
}
