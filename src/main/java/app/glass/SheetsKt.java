/*
 * Picks one sheet to draw from an integer page id and draws it inside a single laid-out container.
 * sheetContent wraps the static invoke as a Function4 built by lu0.b with the key 109640955, the
 * same key invoke passes to yx0.n, and casts its four untyped arguments before delegating;
 * getLambda hands out that same field. invoke first sets up the container through composer and mq8
 * calls, then a switch calls exactly one sheet function, and ids with no case draw nothing. The
 * DNS and protocol pickers report choices through onDnsModeSelected and onProtocolSelected, which
 * write straight into AppSettings.
 */
package app.glass;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;

import app.glass.br;
import app.glass.dx0;
import app.glass.er0;
import app.glass.fx4;
import app.glass.gx0;
import app.glass.hx0;
import app.glass.ir0;
import app.glass.jw0;
import app.glass.lu0;
import app.glass.mq8;
import app.glass.nz0;
import app.glass.rn4;
import app.glass.s9;
import app.glass.tj7;
import app.glass.wj;
import app.glass.yx0;

public final class SheetsKt {
    /**
     * Shared instance; every member the sheet code itself uses is static, so this object is needed
     * only to reach getLambda.
     */
    public static final SheetsKt INSTANCE = new SheetsKt();

    /**
     * Public, static and not final, so reassigning it changes what getLambda returns. The lambda
     * unboxes page and changed from Integer, so a null in either fails with a NullPointerException
     * before invoke runs, and a scope that is not a wj fails the cast.
     */
    public static Function4 sheetContent = lu0.b(109640955, false,
            (Function4) (scope, page, composer, changed) -> invoke((wj) scope, (Integer) page, (hx0) composer,
            (Integer) changed));

    // Renders the sheet body for the given page id inside a column.
    public static final Unit invoke(wj AnimatedContent, int page, hx0 composer, int i) {
        // Assigned in every switch branch, default included, which is what lets the final return
        // compile; any new case must set it too.
        Unit result;
        // Rejects a null scope argument before any composer call, so nothing is half-built when it
        // throws.
        Intrinsics.checkNotNullParameter(AnimatedContent, "$this$AnimatedContent");
        // yx0.n here and yx0.m at the end sit behind the same yx0.j() test, so they are made as a
        // pair or not at all.
        if (yx0.j()) {
            yx0.n(109640955, i, -1, "com.elbefen.app.glass.ComposableSingletons$SheetsKt.lambda$109640955.<anonymous> (Sheets.kt:150)");
        }
        // Modifier, measure policy, key hash, density and the materialized modifier are all
        // gathered before the node branch below, because the mq8 writes after it consume them.
        fx4 modifier = tj7.f(fx4.a_4, 0.0f, 1, null);
        rn4 measurePolicy = er0.a(br.a.i(), s9.a_4.k(), composer, 0);
        int compositeKeyHash = Long.hashCode(jw0.a(composer, 0));
        nz0 density = composer.f();
        fx4 materialized = gx0.e(composer, modifier);
        dx0.a nodeCompanion = dx0.U8;
        Function0 constructor = nodeCompanion.b();
        // When composer.E() returns null, jw0.c() is called; the setup then carries on either way.
        if (composer.E() == null) {
            jw0.c();
        }
        composer.j();
        // Exactly one of the two calls runs: composer.m with the constructor from
        // nodeCompanion.b() when composer.B() is true, composer.g() otherwise.
        if (composer.B()) {
            composer.m(constructor);
        } else {
            composer.g();
        }
        // Each write below pairs one value gathered above with its own nodeCompanion accessor; the
        // key hash goes through mq8.c as an int, and mq8.d takes only an accessor. Keep every
        // value matched with its accessor when editing.
        hx0 updater = mq8.b(composer);
        mq8.f(updater, measurePolicy, nodeCompanion.d());
        mq8.f(updater, density, nodeCompanion.f());
        mq8.c(updater, compositeKeyHash, nodeCompanion.c());
        mq8.d(updater, nodeCompanion.a());
        mq8.f(updater, materialized, nodeCompanion.e());
        ir0 columnScope = ir0.a;
        // Every case ends with break, so there is no fall-through, and the default label can sit
        // between cases 0 and 2 without changing which ids it catches: anything not listed, such
        // as 1, 3 or 401.
        switch (page) {
            case 0:
                // Each branch wraps its sheet call between composer.u, with a constant used by no
                // other branch, and composer.p; a new case needs its own fresh constant and the
                // closing call.
                composer.u(-65537549);
                SettingsSheets.accountSheetPreview(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            // Unknown ids still make the paired composer.u and composer.p calls, with no sheet
            // call between them, so nothing is drawn inside the container.
            default:
                composer.u(-2029537603);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 2:
                composer.u(-65535756);
                MenuSheets.DevicesSheet(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 5:
                composer.u(-65543528);
                // The list of choices and the current mode are read each time this branch runs, so
                // a value stored by the callback is what gets passed as the current mode on the
                // next run.
                List dnsProviders = SettingsSheets.getDnsProviders();
                String dnsMode = AppSettings.INSTANCE.getDnsMode();
                Object onDnsSelected = composer.N();
                // A new callback is built only when composer.N() returns the hx0.a_4.a() sentinel,
                // and it is then passed to composer.H; otherwise whatever composer.N() returned is
                // cast and used as the callback.
                if (onDnsSelected == hx0.a_4.a()) {
                    onDnsSelected = (Function1) it -> onDnsModeSelected((String) it);
                    composer.H(onDnsSelected);
                }
                // Same call shape as the protocol picker except for the fourth argument, false
                // here and true there; 27654 is passed unchanged.
                SettingsSheets.showCardPicker("DNS Mode", dnsProviders, dnsMode, false, (Function1) onDnsSelected, composer, 27654);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 6:
                composer.u(-65547617);
                List protocolItems = SettingsSheets.getProtocolItems();
                String selectedProtocol = AppSettings.INSTANCE.getSelectedProtocol();
                // Same pattern as the DNS branch: a callback is made only when composer.N() gives
                // back the sentinel.
                Object onProtocolSelected = composer.N();
                if (onProtocolSelected == hx0.a_4.a()) {
                    onProtocolSelected = (Function1) it -> onProtocolSelected((String) it);
                    composer.H(onProtocolSelected);
                }
                SettingsSheets.showCardPicker("Protocol", protocolItems, selectedProtocol, true, (Function1) onProtocolSelected, composer, 27654);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 17:
                composer.u(-65539465);
                SettingsSheets.autoConnectPreview(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 20:
                composer.u(-65515757);
                SettingsSheets.HomeCatSheet(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 21:
                composer.u(-65523953);
                MenuSheets.showFaqSheet(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 22:
                composer.u(-65532368);
                ChatSheets.ChatSheet(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 30:
                composer.u(-65522351);
                MenuSheets.SpeedSheet(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 31:
                composer.u(-65520720);
                MenuSheets.DiagSheet(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 32:
                composer.u(-65519087);
                MenuSheets.showSplitSheet(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            // Ids come in loose bands (100s, 200s, 300s, 400) with gaps; a value must match a case
            // exactly, so 103 falls to default.
            case 100:
                composer.u(-65530702);
                MenuSheets.avatarSheet(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 101:
                composer.u(-65528974);
                MenuSheets.switchSheet(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 102:
                composer.u(-65533999);
                MenuSheets.inboxSheet(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 201:
                composer.u(-65527279);
                MenuSheets.EmailSheet(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 202:
                composer.u(-65525582);
                MenuSheets.DeleteSheet(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 300:
                composer.u(-65514097);
                SettingsSheets.proSheetPreview(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 301:
                composer.u(-65517456);
                CategorySheets.categorySheet(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 302:
                composer.u(-65512363);
                SettingsSheets.reconnectPreview(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 310:
                composer.u(-65508977);
                BillingSheets.BuySheet(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 311:
                composer.u(-65477387);
                BillingSheets.PayMethodSheet(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 312:
                composer.u(-65475500);
                BillingSheets.PayAwaitSheet(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 313:
                composer.u(-65473710);
                BillingSheets.ManageSheet(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 314:
                composer.u(-65471982);
                BillingSheets.RefundSheet(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 315:
                composer.u(-65470221);
                BillingSheets.RefundSheetPreview(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 320:
                composer.u(-65507408);
                DialogSheets.ExitSheet(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 321:
                composer.u(-65505709);
                DialogSheets.SignOutSheet(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 322:
                composer.u(-65503884);
                DialogSheets.EditNameSheet(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 323:
                composer.u(-65502127);
                DialogSheets.ThemeSheet(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 324:
                composer.u(-65500430);
                DialogSheets.RedeemSheet(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 325:
                composer.u(-65498603);
                DialogSheets.LoginCodeSheet(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 326:
                composer.u(-65496683);
                DialogSheets.DataLimitSheet(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 327:
                composer.u(-65494830);
                DialogSheets.AdGateSheet(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 328:
                composer.u(-65491341);
                DialogSheets.SupportSheet(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 329:
                composer.u(-65489648);
                DialogSheets.LangSheet(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 330:
                composer.u(-65484332);
                DevToolsUiKt.renderDevToolsSheet(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 340:
                composer.u(-65482542);
                NoticeSheets.StatusSheet(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 341:
                composer.u(-65480847);
                NoticeSheets.PromoSheet(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 342:
                composer.u(-65479183);
                NoticeSheets.ClockSheet(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 350:
                composer.u(-65488015);
                DialogSheets.LinksSheet(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 351:
                composer.u(-65486219);
                UpdateScreenKt.ChangelogSheet(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
            case 400:
                composer.u(-65510575);
                MenuSheets.NotifSheet(composer, 0);
                composer.p();
                result = Unit.INSTANCE;
                break;
        }
        // Reached after every case, since no branch returns early, and after both the mq8 writes
        // and the sheet call made inside the container.
        composer.i();
        if (yx0.j()) {
            yx0.m();
        }
        return result;
    }

    /**
     * Selection handler for the protocol picker: rejects null, stores the chosen value through
     * AppSettings.setProtocol, and returns Unit so it fits the Function1 the picker takes.
     */
    public static final Unit onProtocolSelected(String it) {
        Intrinsics.checkNotNullParameter(it, "it");
        AppSettings.INSTANCE.setProtocol(it);
        return Unit.INSTANCE;
    }

    /**
     * Same as onProtocolSelected, but it stores the value as the DNS mode.
     */
    public static final Unit onDnsModeSelected(String it) {
        Intrinsics.checkNotNullParameter(it, "it");
        AppSettings.INSTANCE.setDnsMode(it);
        return Unit.INSTANCE;
    }

    /**
     * Instance accessor for the static sheetContent; it reads the field on every call, so it
     * reflects any reassignment.
     */
    public final Function4 getLambda() {
        return sheetContent;
    }
}
