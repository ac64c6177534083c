/*
 * Coroutine body that, for one changed consent key in SharedPreferences, has ConsentWriter refresh
 * the matching value. It captures the key, writer and preferences, and each invoke starts a fresh
 * copy through create, so separate runs never share state. The body has no suspension point and
 * always finishes with Unit.
 */
package com.appodeal.ads.regulator.shared;

import android.content.SharedPreferences;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ConsentSyncAction extends SuspendLambda implements Function2<Object, Object, Object> {

    public final String key;
    public final ConsentWriter writer;
    public final SharedPreferences preferences;

    public ConsentSyncAction(String str, ConsentWriter consentWriter, SharedPreferences sharedPreferences, Continuation continuation) {
        super(2, continuation);
        this.key = str;
        this.writer = consentWriter;
        this.preferences = sharedPreferences;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Copies the captured fields onto a new instance bound to the given continuation; the
        // scope argument is not stored.
        return new ConsentSyncAction(this.key, this.writer, this.preferences, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The new instance runs at once with Unit as its starting value, so the result is either
        // Unit or a thrown exception.
        return ((ConsentSyncAction) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Rethrows if the coroutine was resumed with a failure, before any write happens.
        ResultKt.throwOnFailure(obj);
        // Checked because switching on a null string would throw; a null key does nothing.
        if (this.key != null) {
            switch (this.key) {
                // Every branch calls prepare before its specific write, so the writer is readied
                // on each change; keys outside this list, including other entries sharing these
                // prefixes, are ignored.
                case "IABTCF_gdprApplies":
                    this.writer.prepare(this.preferences);
                    this.writer.writeGdprApplies(this.preferences);
                    break;
                case "IABTCF_TCString":
                    this.writer.prepare(this.preferences);
                    this.writer.writeTcString(this.preferences);
                    break;
                case "IABTCF_PurposeConsents":
                    this.writer.prepare(this.preferences);
                    this.writer.writePurposeConsents(this.preferences);
                    break;
                case "IABTCF_SpecialFeaturesOptIns":
                    this.writer.prepare(this.preferences);
                    this.writer.writeSpecialFeaturesOptIns(this.preferences);
                    break;
                case "IABTCF_ApdPrivacyConsent":
                    this.writer.prepare(this.preferences);
                    this.writer.writeApdPrivacyConsent(this.preferences);
                    break;
                case "IABUSPrivacy_String":
                    this.writer.prepare(this.preferences);
                    this.writer.writeUsPrivacyString(this.preferences);
                    break;
                case "IABConsent_ConsentString":
                    this.writer.prepare(this.preferences);
                    this.writer.writeConsentString(this.preferences);
                    break;
            }
        }
        return Unit.INSTANCE;
    }
}
