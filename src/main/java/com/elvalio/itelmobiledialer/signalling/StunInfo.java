/*
 * Holds a mutable, serializable set of switch, server, protocol and feature settings whose public
 * fields other code reads and writes directly. The constructor allocates the lists and the buffers
 * that reset only clears, then calls reset. reset allocates the remaining address and text buffers
 * and restores defaults such as four outgoing frames per packet, RTMP port 1935, VOIP on and most
 * feature flags off. protocolAddresses is an ordered list whose head is the current signaling
 * protocol, and shiftToNextSignalingProtocol advances it. The validity checks treat an empty
 * buffer or a zero port or address as invalid.
 */
package com.elvalio.itelmobiledialer.signalling;

import com.elvalio.itelmobiledialer.protocol.ProtocolInfo;
import com.elvalio.itelmobiledialer.util.ByteArray;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.util.ArrayList;

public class StunInfo implements Serializable {
    /**
     * Fixed, so instances serialized earlier still deserialize as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    public ByteArray IVR_EXTENSION;
    public ByteArray VOICE_MAIL_EXTENSION;
    public ByteArray SUPPORT_EXTENSION;

    public ByteArray SWITCH_IP;
    /**
     * Zero means unset; isSwitchPortInvalid tests for it and reset restores it.
     */
    public int SWITCH_PORT;
    public ByteArray AUTOSIGNUP_IP;
    /**
     * reset never sets AUTOSIGNUP_PORT, so it keeps its value across resets.
     */
    public int AUTOSIGNUP_PORT;
    /**
     * HEADER, FOOTER and RTP_HEADER may be null; reset sets all three to null, and the length
     * getters report 0 in that case.
     */
    public ByteArray HEADER;
    public ByteArray FOOTER;
    public ByteArray RTP_HEADER;
    public ByteArray keys;
    public ByteArray autoUpdateUrl;
    public ByteArray dialerVersion;
    public ByteArray profilePictureBaseUrl;
    public int jitterBufferLength;
    /**
     * This is the only volatile setting, so a write on one thread is visible to readers on other
     * threads without a lock.
     */
    public volatile boolean randomOutgoingPacket;
    public int duplicateOutgoingPacket;
    public int OUTGOING_FRAME_PER_PACKET;
    public int INCOMING_FRAME_PER_PACKET;
    public int audioSetting;
    public int rtmpPort;
    public boolean allowIncomingCall;
    public boolean allowIMEISend;
    /**
     * reset zeroes the port of each server pair from here to smsServerPort but leaves the int IP
     * fields unchanged.
     */
    public int rateServerIP;
    public int rateServerPort;
    public int mobileTopUpServerIP;
    public int mobileTopUpServerPort;
    public int outboundServerIP;
    public int outboundServerPort;
    public int balanceServerIP;
    public int balanceServerPort;
    public int smsServerIP;
    public int smsServerPort;
    public boolean useXorEncoding;
    public int byteSaver;
    public int useOneByteSequence;
    public int sendDummyBigFrame;
    public int moneyTransferPort;
    public int useXorRTP;
    public int terVoiceGain;
    public int orgVoiceGain;
    public int socialPacketSendingLimit;
    public int socialMediaSocketCount;
    public int e2eSupport;
    public long imageChecksum;
    public long splashDuration;
    public int useFixedPortMedia;
    public int dialerMinRandomLength;
    public int dialerMaxRandomLength;
    public int serverMinRandomLength;
    public int serverMaxRandomLength;
    public int maxNumberOfTLSConnection;
    public int maxNumberOfTCPConnection;
    public int tcpBase64Port;
    public int signallingPacketSendingLimit;
    public int networkType;
    public int enableSocialBypass;
    public int DID_DTMF_DELAY;
    public int DID_AUTHENTICATION_TYPE;
    public int advancedEncodingLevel;
    public int ADVERTISEMENT_DELAY;
    /**
     * Integer form of the switch address, tested by isSwitchIpIntInvalid; reset does not clear it.
     */
    public int switchIPInt;
    public ByteArray operatorName;
    public boolean DID_HAS_HASH_AFTER_DIALED;
    public boolean DID_HAS_HASH_AFTER_LANGUAGE;
    public boolean DID_HAS_HASH_AFTER_PASS;
    public boolean DID_HAS_HASH_AFTER_PIN;
    /**
     * Starts true here and in reset, unlike the other feature flags.
     */
    public boolean VOIP = true;
    public int signupInt;

    public int getFooterLength() {
        return this.FOOTER == null ? 0 : this.FOOTER.length;
    }

    public int getHeaderLength() {
        return this.HEADER == null ? 0 : this.HEADER.length;
    }

    public int getRtpHeaderLength() {
        return this.RTP_HEADER == null ? 0 : this.RTP_HEADER.length;
    }

    /**
     * True if either part is unset: a SWITCH_IP that holds an address still counts as invalid with
     * SWITCH_PORT 0, and so does an empty SWITCH_IP with a nonzero port.
     */
    public boolean invalidSwitchIpAndPort() {
        return isSwitchIpInvalid() || isSwitchPortInvalid();
    }

    /**
     * These length tests assume a non-null buffer, which reset provides by allocating
     * AUTOSIGNUP_IP and SWITCH_IP.
     */
    public boolean isAutoSignupIpInvalid() {
        return AUTOSIGNUP_IP.length == 0;
    }

    /**
     * Uses the same rule as invalidSwitchIpAndPort but checks the integer switchIPInt instead of
     * the SWITCH_IP bytes, so the two results can disagree.
     */
    public boolean isSwitchIpIntAndPortInvalid() {
        return isSwitchIpIntInvalid() || isSwitchPortInvalid();
    }

    public boolean isSwitchIpIntInvalid() {
        return switchIPInt == 0;
    }

    public boolean isSwitchIpInvalid() {
        return SWITCH_IP.length == 0;
    }

    public boolean isSwitchPortInvalid() {
        return SWITCH_PORT == 0;
    }

    /**
     * reset turns all of these off except RATE and SUPPORT, which keep their last values.
     */
    public boolean SMS = false;
    public boolean TOPUP = false;
    public boolean IM = false;
    public boolean CALLTHROUGH = false;
    public boolean AUTO_PROVISION = false;
    public boolean CALLBACK = false;
    public boolean LOCATION = false;
    public boolean ADVERTISEMENT = false;
    public boolean VAS = false;
    public boolean FAX = false;
    public boolean VIDEO = false;
    public boolean FILE_TRANSFER = false;
    public boolean IVR = false;
    public boolean RATE = false;
    public boolean SUPPORT = false;
    public ArrayList<String> operatorWebsite;

    public boolean isVoucherEnabled;
    public boolean isVoucherPassRequired;

    public boolean enableAdMobAd;
    /**
     * These lists are created once in the constructor and only cleared by reset, so a reference
     * held elsewhere stays the same object.
     */
    public ArrayList<String> accessNumbers, country, languageId, language, advertisementTexts, signupNumbers;
    public ArrayList<InetSocketAddress> distributedAddress;
    public boolean mandatoryAutoUpdate;
    /**
     * reset replaces imeiNumber and moneyTransferIP with new buffers, while the other three keep
     * their constructor buffers and are only reset.
     */
    public ByteArray mandatoryUpdateReason, billingUrl, imeiNumber, moneyTransferIP, autoSignupSMSContent;
    public ByteArray defaultAccessNumber, defaultLanguage;
    public ByteArray duStunErrorMessage;
    /**
     * Package-private, unlike the fields around them; allocated in the constructor and reset in
     * place.
     */
    ByteArray dialerProtocolSequenceMediaResp;
    ByteArray dialerProtocolSequenceSignalingResp;
    public ArrayList<InetSocketAddress> signallingReplySendingAddress;
    public ArrayList<String> duSignallingDomain;
    public ArrayList<String> duMediaDomain;
    /**
     * Ordered candidates; index 0 is the signaling protocol in use.
     */
    public ArrayList<ProtocolInfo> protocolAddresses;
    public ByteArray PROTOCOL_LIST;
    public ByteArray mediaEncodeExtension;
    /**
     * reset does not clear these two lists, so their entries survive it.
     */
    public ArrayList<String> sdnsMotherDomain, sdnsSignalingDomain;
    public boolean enableCustomization;
    /**
     * Null after reset rather than empty.
     */
    public String imageDownloadURL;

    /**
     * Drops the head only while two or more entries remain, so the last protocol is never removed
     * and repeated calls settle on it. Example: [A, B, C] returns B and leaves [B, C]; [C] returns
     * C and stays unchanged; an empty list returns "0". A null list is first replaced with an
     * empty one.
     */
    public String shiftToNextSignalingProtocol() {
        if (protocolAddresses == null) {
            protocolAddresses = new ArrayList<ProtocolInfo>();
        }

        if (protocolAddresses.size() > 1)
            protocolAddresses.remove(0);

        return (protocolAddresses.size() > 0) ? protocolAddresses.get(0).getProtocolName() : "0";
    }

    /**
     * InCallRetransmissionThread picks its backoff by whether this name starts with "5".
     */
    public String getCurrentSignalingExtension() {
        return getCurrentSignalingProtocol().getProtocolName();
    }

    /**
     * Returns a new ProtocolInfo rather than null for an empty list, so callers can chain calls;
     * that fallback is not added to the list.
     */
    public ProtocolInfo getCurrentSignalingProtocol() {
        if (protocolAddresses == null) {
            protocolAddresses = new ArrayList<ProtocolInfo>();
        }
        return (protocolAddresses.size() > 0) ? protocolAddresses.get(0) : new ProtocolInfo();
    }

    /**
     * Allocates every container that reset clears without replacing, then calls reset last. A null
     * here would throw inside reset, end it through its catch block and leave later defaults
     * unset.
     */
    public StunInfo() {
        operatorWebsite = new ArrayList<String>();
        accessNumbers = new ArrayList<String>();
        country = new ArrayList<String>();
        languageId = new ArrayList<String>();
        language = new ArrayList<String>();
        advertisementTexts = new ArrayList<String>();
        signupNumbers = new ArrayList<String>();
        distributedAddress = new ArrayList<InetSocketAddress>();
        mandatoryUpdateReason = new ByteArray(500);
        billingUrl = new ByteArray(500);
        duStunErrorMessage = new ByteArray(500);
        autoSignupSMSContent = new ByteArray(160);
        dialerProtocolSequenceMediaResp = new ByteArray(500);
        dialerProtocolSequenceSignalingResp = new ByteArray(500);
        signallingReplySendingAddress = new ArrayList<InetSocketAddress>();
        duSignallingDomain = new ArrayList<String>();
        duMediaDomain = new ArrayList<String>();
        protocolAddresses = new ArrayList<ProtocolInfo>();
        PROTOCOL_LIST = new ByteArray(500);
        mediaEncodeExtension = new ByteArray(500);
        sdnsMotherDomain = new ArrayList<String>();
        sdnsSignalingDomain = new ArrayList<String>();

        enableAdMobAd = false;
        reset();
    }

    /**
     * Not every field is restored: AUTOSIGNUP_PORT, switchIPInt, the server IP ints, the DID
     * settings, RATE, SUPPORT and the SDNS lists, among others, keep their values. The whole body
     * is one try block, so an exception stops it at that point and logs the stack trace, leaving
     * the remaining fields as they were.
     */
    public void reset() {
        try {
            AUTOSIGNUP_IP = new ByteArray(50);
            SWITCH_IP = new ByteArray(50);
            moneyTransferIP = new ByteArray(50);
            IVR_EXTENSION = new ByteArray(50);
            VOICE_MAIL_EXTENSION = new ByteArray(16);
            SUPPORT_EXTENSION = new ByteArray(16);
            operatorName = new ByteArray(50);
            HEADER = null;
            FOOTER = null;
            RTP_HEADER = null;
            imeiNumber = new ByteArray(20);
            autoUpdateUrl = new ByteArray(200);
            dialerVersion = new ByteArray(20);
            profilePictureBaseUrl = new ByteArray(100);
            defaultAccessNumber = new ByteArray(50);
            defaultLanguage = new ByteArray(20);
            // Placeholder key bytes
            keys = new ByteArray(7);
            keys.arr[0] = (byte) 0;
            keys.arr[1] = (byte) 0;
            keys.arr[2] = (byte) 0;
            keys.arr[3] = (byte) 0;
            keys.arr[4] = (byte) 0;
            keys.arr[5] = (byte) 0;
            keys.arr[6] = (byte) 0;
            keys.length = 7;
            // The TCP switches are declared at the end of the class; both start false here.
            useTCPforRTP = false;
            useTCPforSignaling = false;

            jitterBufferLength = 0;
            randomOutgoingPacket = false;
            duplicateOutgoingPacket = 0;
            // Four frames per outgoing packet is the one nonzero frame default; incoming stays 0.
            OUTGOING_FRAME_PER_PACKET = 4;
            INCOMING_FRAME_PER_PACKET = 0;
            SWITCH_PORT = 0;
            moneyTransferPort = 0;
            SWITCH_IP.reset();
            moneyTransferIP.reset();
            audioSetting = 0;
            allowIncomingCall = true;
            allowIMEISend = false;
            IVR_EXTENSION.reset();
            VOICE_MAIL_EXTENSION.reset();
            rateServerPort = 0;
            mobileTopUpServerPort = 0;
            outboundServerPort = 0;
            balanceServerPort = 0;
            smsServerPort = 0;
            useXorEncoding = false;
            byteSaver = 0;
            useOneByteSequence = 0;
            useXorRTP = 0;
            sendDummyBigFrame = 0;
            moneyTransferPort = 0;
            VOIP = true;
            SMS = false;
            TOPUP = false;
            IM = false;
            CALLTHROUGH = false;
            AUTO_PROVISION = false;
            CALLBACK = false;
            LOCATION = false;
            ADVERTISEMENT = false;
            VAS = false;
            FAX = false;
            VIDEO = false;
            FILE_TRANSFER = false;
            IVR = false;
            isVoucherEnabled = false;
            isVoucherPassRequired = false;
            // Both voice gains default to 1 rather than 0.
            terVoiceGain = 1;
            orgVoiceGain = 1;
            enableSocialBypass = 0;
            socialPacketSendingLimit = 1;
            socialMediaSocketCount = 4;
            operatorWebsite.clear();
            accessNumbers.clear();
            country.clear();
            languageId.clear();
            language.clear();
            advertisementTexts.clear();
            signupNumbers.clear();
            mandatoryAutoUpdate = false;
            mandatoryUpdateReason.reset();
            autoSignupSMSContent.reset();
            billingUrl.reset();
            e2eSupport = 0;
            useFixedPortMedia = 0;
            dialerMinRandomLength = 0;
            dialerMaxRandomLength = 0;
            serverMinRandomLength = 0;
            serverMaxRandomLength = 0;
            // Connection limits default to one TLS connection and one TCP connection.
            maxNumberOfTLSConnection = 1;
            maxNumberOfTCPConnection = 1;
            dialerProtocolSequenceMediaResp.reset();
            dialerProtocolSequenceSignalingResp.reset();
            tcpBase64Port = 0;
            // 1935 is the standard RTMP port.
            rtmpPort = 1935;
            mediaEncodeExtension.reset();
            signallingReplySendingAddress.clear();
            signallingPacketSendingLimit = 0;
            networkType = 0;
            distributedAddress.clear();
            duSignallingDomain.clear();
            duMediaDomain.clear();
            duStunErrorMessage.reset();
            protocolAddresses.clear();
            PROTOCOL_LIST.reset();
            advancedEncodingLevel = 0;
            enableCustomization = false;
            imageDownloadURL = null;
            imageChecksum = 0;
            splashDuration = 0;

            enableAdMobAd = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public String toString() {
        // Emits one field per CRLF-separated line, with a line break at both ends; ByteArray and
        // list values use their own toString. The feature flags, server IP ints, voice gains and
        // TCP switches are not included.
        return "\r\n" +
                "byteSaver: " + byteSaver +
                "\r\noperatorName: " + operatorName +
                "\r\noperatorWebsite: " + operatorWebsite +
                "\r\nSWITCH_IP: " + SWITCH_IP +
                "\r\nSWITCH_PORT: " + SWITCH_PORT +
                "\r\nuseXorEncoding: " + useXorEncoding +
                "\r\nadvancedEncodingLevel: " + advancedEncodingLevel +
                "\r\nAUTOSIGNUP_IP: " + AUTOSIGNUP_IP +
                "\r\nAUTOSIGNUP_PORT: " + AUTOSIGNUP_PORT +
                "\r\nmoneyTransferIP: " + moneyTransferIP +
                "\r\nIVR_EXTENSION: " + IVR_EXTENSION +
                "\r\nVOICE_MAIL_EXTENSION: " + VOICE_MAIL_EXTENSION +
                "\r\nSUPPORT_EXTENSION: " + SUPPORT_EXTENSION +
                "\r\nHEADER: " + HEADER +
                "\r\nHEADER_LEN: " + getHeaderLength() +
                "\r\nFOOTER: " + FOOTER +
                "\r\nRTP_HEADER: " + RTP_HEADER +
                "\r\nRTP_HEADER_LEN: " + getRtpHeaderLength() +
                "\r\nkeys: " + keys +
                "\r\nimeiNumber: " + imeiNumber +
                "\r\nautoUpdateUrl: " + autoUpdateUrl +
                "\r\ndialerVersion: " + dialerVersion +
                "\r\nprofilePictureBaseUrl: " + profilePictureBaseUrl +
                "\r\ndefaultAccessNumber: " + defaultAccessNumber +
                "\r\ndefaultLanguage: " + defaultLanguage +
                "\r\njitterBufferLength: " + jitterBufferLength +
                "\r\nrandomOutgoingPacket: " + randomOutgoingPacket +
                "\r\nduplicateOutgoingPacket: " + duplicateOutgoingPacket +
                "\r\nOUTGOING_FRAME_PER_PACKET: " + OUTGOING_FRAME_PER_PACKET +
                "\r\nINCOMING_FRAME_PER_PACKET: " + INCOMING_FRAME_PER_PACKET +
                "\r\nmoneyTransferPort: " + moneyTransferPort +
                "\r\nenableSocialBypass: " + enableSocialBypass +
                "\r\nsocialPacketSendingLimit: " + socialPacketSendingLimit +
                "\r\nsocialMediaSocketCount: " + socialMediaSocketCount +
                "\r\nmandatoryAutoUpdate: " + mandatoryAutoUpdate +
                "\r\nmandatoryUpdateReason: " + mandatoryUpdateReason +
                "\r\nautoSignupSMSContent: " + autoSignupSMSContent +
                "\r\nbillingUrl: " + billingUrl +
                "\r\ne2eSupport: " + e2eSupport +
                "\r\nuseFixedPortMedia: " + useFixedPortMedia +
                "\r\ndialerMinRandomLength: " + dialerMinRandomLength +
                "\r\ndialerMaxRandomLength: " + dialerMaxRandomLength +
                "\r\nserverMinRandomLength: " + serverMinRandomLength +
                "\r\nserverMaxRandomLength: " + serverMaxRandomLength +
                "\r\nmaxNumberOfTLSConnection: " + maxNumberOfTLSConnection +
                "\r\nmaxNumberOfTCPConnection: " + maxNumberOfTCPConnection +
                "\r\ndialerProtocolSequenceMediaResp: " + dialerProtocolSequenceMediaResp +
                "\r\ndialerProtocolSequenceSignalingResp: " + dialerProtocolSequenceSignalingResp +
                "\r\ntcpBase64Port: " + tcpBase64Port +
                "\r\nrtmpPort: " + rtmpPort +
                "\r\nmediaEncodeExtension: " + mediaEncodeExtension +
                "\r\nsignallingPacketSendingLimit: " + signallingPacketSendingLimit +
                "\r\nnetworkType: " + networkType +
                "\r\nenableAdMobAd: " + enableAdMobAd +
                "\r\ndistributedAddress: " + distributedAddress +
                "\r\nduSignallingDomain: " + duSignallingDomain +
                "\r\nduMediaDomain: " + duMediaDomain +
                "\r\nprotocolAddresses: " + protocolAddresses +
                "\r\nPROTOCOL_LIST: " + PROTOCOL_LIST +
                "\r\nSDNS Mother Domain: " + sdnsMotherDomain +
                "\r\nSDNS Signaling Domain: " + sdnsSignalingDomain +
                "\r\nsignallingReplySendingAddress: " + signallingReplySendingAddress +
                "\r\n";
    }

    /**
     * Appends without a duplicate check, so the same address added twice appears twice; reset
     * empties the list.
     */
    public void updateMediaDomainListDUFree(String duDefaultIP) {
        this.duMediaDomain.add(duDefaultIP);
    }

    /**
     * Declared after the methods but part of the same state; reset sets both to false.
     */
    public boolean useTCPforRTP;
    public boolean useTCPforSignaling;
}
