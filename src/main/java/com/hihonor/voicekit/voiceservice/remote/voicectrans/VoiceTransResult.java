package com.hihonor.voicekit.voiceservice.remote.voicectrans;

/**
 * Voice transmission recognition result data structure class
 **/
class VoiceTransResult {

}
