/*
 * Hands out the SDK's recognition engine through a ServiceEngine.Factory. Asking it for AsrService
 * creates one VivoRecognizeEngine on first use and returns that same instance on every later call.
 * Any other service class yields null.
 */
package com.vivo.speechsdk.application.client;

import com.vivo.speechsdk.core.portinglayer.service.AsrService;
import com.vivo.speechsdk.core.portinglayer.service.ServiceEngine;
import com.vivo.speechsdk.core.vivospeech.asr.VivoRecognizeEngine;

/**
 * Entry to the SDK's service engines. The vivo core factory hands out one process-wide engine per
 * service interface; only the recognition service ({@link AsrService}) is built in.
 */
public final class SpeechSdkClient {

    private static volatile VivoRecognizeEngine sRecognizeEngine;

    private static final ServiceEngine.Factory VIVO_CORE_FACTORY = new ServiceEngine.Factory() {
        @Override
        public ServiceEngine get(Class service) {
            if (service == AsrService.class) {
                if (sRecognizeEngine == null) {
                    synchronized (SpeechSdkClient.class) {
                        // Double-checked locking: the volatile field lets the unlocked read see a
                        // fully built engine, and this second check under the lock keeps two
                        // racing callers from building two engines.
                        if (sRecognizeEngine == null) {
                            sRecognizeEngine = new VivoRecognizeEngine();
                        }
                    }
                }
                return sRecognizeEngine;
            }
            return null;
        }
    };

    private SpeechSdkClient() {
    }

    public static ServiceEngine.Factory getVivoCoreEngineFactory() {
        return VIVO_CORE_FACTORY;
    }
}
