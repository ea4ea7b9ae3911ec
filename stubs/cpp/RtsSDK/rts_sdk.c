/*
 * Stand-in for the native library of Aliyun's RTS SDK (libRtsSDK.so), which FastLiveActivity loads
 * before the player plays a stream. The player itself is the stand-in in stubs/src/com/aliyun/player,
 * written in Java, so this library only has to be there: it holds no functions.
 */
int rts_sdk_stand_in;
