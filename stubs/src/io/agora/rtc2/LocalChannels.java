/*
 * Part of the stand-in for the Agora RTC SDK 4.2.6 (not the library): the "network" that the
 * stand-in engine joins. One process-wide registry of channels and their members. Connections of
 * the engine are members with a handler; remote users have none and are played through the
 * public methods (a test or a start script joins, mutes or drops them). Every change is announced
 * to the connections in the channel as the SDK's callbacks.
 */
package io.agora.rtc2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocalChannels {
    private static final Map<String, Map<Integer, Member>> CHANNELS = new HashMap<>();

    private LocalChannels() {
    }

    /** One user in a channel. */
    static final class Member {
        final int uid;
        final LocalRtcEngine.Connection connection;
        boolean broadcaster;
        boolean video = true;
        int volume;
        int txQuality = Constants.QUALITY_EXCELLENT;
        int rxQuality = Constants.QUALITY_EXCELLENT;
        int width = 640;
        int height = 480;

        Member(int uid, LocalRtcEngine.Connection connection) {
            this.uid = uid;
            this.connection = connection;
        }
    }

    /**
     * A remote user enters the channel as a host, sending audio and, if withVideo, video. If a
     * connection of the engine holds that uid, it is pushed out as by a login with the same uid
     * elsewhere.
     */
    public static synchronized void addRemoteUser(String channelId, int uid, boolean withVideo) {
        Member member = new Member(uid, null);
        member.broadcaster = true;
        member.video = withVideo;
        Member previous = channel(channelId).put(uid, member);
        if (previous != null && previous.connection == null) {
            return;
        }
        if (previous != null) {
            previous.connection.pushedOut();
            if (previous.broadcaster) {
                announceOffline(channelId, previous, Constants.USER_OFFLINE_DROPPED);
            }
        }
        announceJoined(channelId, member);
    }

    /** A remote user leaves; reason is Constants.USER_OFFLINE_QUIT or USER_OFFLINE_DROPPED. */
    public static synchronized void removeRemoteUser(String channelId, int uid, int reason) {
        Member member = channel(channelId).remove(uid);
        if (member != null && member.broadcaster) {
            announceOffline(channelId, member, reason);
        }
    }

    /** Sets the speaking volume (0-255) that volume indications report for a remote user. */
    public static synchronized void setRemoteVolume(String channelId, int uid, int volume) {
        Member member = channel(channelId).get(uid);
        if (member != null) {
            member.volume = volume;
        }
    }

    /** Sets the uplink and downlink quality (Agora's 0-8 scale) reported for a remote user. */
    public static synchronized void setNetworkQuality(String channelId, int uid, int txQuality, int rxQuality) {
        Member member = channel(channelId).get(uid);
        if (member != null) {
            member.txQuality = txQuality;
            member.rxQuality = rxQuality;
        }
    }

    /** Empties every channel without callbacks. */
    public static synchronized void reset() {
        CHANNELS.clear();
    }

    static synchronized Map<Integer, Member> channel(String channelId) {
        Map<Integer, Member> members = CHANNELS.get(channelId);
        if (members == null) {
            members = new LinkedHashMap<>();
            CHANNELS.put(channelId, members);
        }
        return members;
    }

    static synchronized List<Member> members(String channelId) {
        return new ArrayList<>(channel(channelId).values());
    }

    /** Joins a connection; it then hears of the hosts already there. */
    static synchronized void join(String channelId, Member member) {
        channel(channelId).put(member.uid, member);
        for (Member other : members(channelId)) {
            if (other != member && other.broadcaster) {
                member.connection.remoteJoined(other);
            }
        }
        if (member.broadcaster) {
            announceJoined(channelId, member);
        }
    }

    static synchronized void leave(String channelId, Member member, boolean announce) {
        if (channel(channelId).remove(member.uid) == member && announce && member.broadcaster) {
            announceOffline(channelId, member, Constants.USER_OFFLINE_QUIT);
        }
    }

    /** Hosts are visible to the others; audience members are not (live broadcasting profile). */
    static synchronized void roleChanged(String channelId, Member member, boolean broadcaster) {
        if (member.broadcaster == broadcaster) {
            return;
        }
        member.broadcaster = broadcaster;
        if (broadcaster) {
            announceJoined(channelId, member);
        } else {
            announceOffline(channelId, member, Constants.USER_OFFLINE_BECOME_AUDIENCE);
        }
    }

    static synchronized boolean contains(String channelId, int uid) {
        return channel(channelId).containsKey(uid);
    }

    private static void announceJoined(String channelId, Member member) {
        for (Member other : members(channelId)) {
            if (other != member && other.connection != null) {
                other.connection.remoteJoined(member);
            }
        }
    }

    private static void announceOffline(String channelId, Member member, int reason) {
        for (Member other : members(channelId)) {
            if (other != member && other.connection != null) {
                other.connection.remoteOffline(member, reason);
            }
        }
    }
}
