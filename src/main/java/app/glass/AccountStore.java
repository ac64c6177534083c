/*
 * Keeps the signed-in account, its plan, usage quota and theme choices in one process-wide
 * singleton, backed by in-memory holders and three SharedPreferences files. init must run first.
 * It loads identity, theme and plan from the preferences, drops a lapsed plan and seeds usage from
 * UsageCalculator, and every later method reaches the preferences through the static fields it
 * sets. Server profiles enter through applyProfile or loginFromServer, which update state, persist
 * selected fields and report the plan through NetworkUtils. A JSON stash of known accounts, keyed
 * by uid, lets the current account be saved before another one is loaded. The quota helpers
 * combine the free limit, ad bonus and used megabytes to decide exhaustion and bonus eligibility.
 */
package app.glass;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class AccountStore {
   /**
    * All state is static, so every instance would see the same values; the code refers to this
    * one, for example when matching uids in stashCurrentAccount.
    */
   public static final AccountStore INSTANCE = new AccountStore();
   public static final AccountStore instance = INSTANCE;
   /**
    * Each property lives in its own holder created with a starting value. The getters cast the
    * held Object back to the declared type, so a setter must store a value of that type. An empty
    * uid means nobody is logged in.
    */
   public static final MutableState uid$delegate = SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());
   public static final MutableState deviceSecret$delegate = SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());
   public static final MutableState name$delegate = SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());
   public static final MutableState email$delegate = SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());
   /**
    * Provider starts as email, the same fallback that init and loginFromServer use when none is
    * stored or sent.
    */
   public static final MutableState provider$delegate = SnapshotStateKt.mutableStateOf("email", SnapshotStateKt.structuralEqualityPolicy());
   public static final MutableState darkTheme$delegate = SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
   /**
    * Theme mode starts as dark, but init replaces it from the theme file, where the fallback is
    * light.
    */
   public static final MutableState themeMode$delegate = SnapshotStateKt.mutableStateOf("dark", SnapshotStateKt.structuralEqualityPolicy());
   public static final MutableState planPro$delegate = SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
   /**
    * Null means no known expiry. When present the value is in seconds and is multiplied by 1000
    * before it is compared with the millisecond clock.
    */
   public static final MutableState planExpiresAt$delegate = SnapshotStateKt.mutableStateOf(null, SnapshotStateKt.structuralEqualityPolicy());
   public static final MutableState planDurationDays$delegate = SnapshotStateKt.mutableStateOf(0, SnapshotStateKt.structuralEqualityPolicy());
   /**
    * Tags are held as the text of a JSON array, starting as an empty array.
    */
   public static final MutableState tags$delegate = SnapshotStateKt.mutableStateOf("[]", SnapshotStateKt.structuralEqualityPolicy());
   public static final MutableState usedMb$delegate = SnapshotStateKt.mutableStateOf(0.0, SnapshotStateKt.structuralEqualityPolicy());
   public static final MutableState serverUsageMb$delegate = SnapshotStateKt.mutableStateOf(0.0, SnapshotStateKt.structuralEqualityPolicy());
   /**
    * Free allowance in megabytes before any ad bonus. applyProfile falls back to the same 10240
    * when the profile lacks it, and a value of zero or less switches the quota checks off.
    */
   public static final MutableState freeLimitMb$delegate = SnapshotStateKt.mutableStateOf(10240.0, SnapshotStateKt.structuralEqualityPolicy());
   public static final MutableState adBonusMb$delegate = SnapshotStateKt.mutableStateOf(0.0, SnapshotStateKt.structuralEqualityPolicy());
   public static final MutableState avatarPair$delegate = SnapshotStateKt.mutableStateOf(null, SnapshotStateKt.structuralEqualityPolicy());
   public static final MutableState avatarColor$delegate = SnapshotStateKt.mutableStateOf(null, SnapshotStateKt.structuralEqualityPolicy());
   public static final MutableState banned$delegate = SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
   public static final MutableState createdAt$delegate = SnapshotStateKt.mutableStateOf(null, SnapshotStateKt.structuralEqualityPolicy());
   public static final MutableState lastLoginAt$delegate = SnapshotStateKt.mutableStateOf(null, SnapshotStateKt.structuralEqualityPolicy());
   /**
    * Set once by init. acc holds uid and device secret, app holds profile, plan, tags and stash,
    * and theme holds the theme choices. Any method that reaches them before init throws an
    * uninitialized-property exception.
    */
   public static SharedPreferences acc;
   public static SharedPreferences app;
   public static SharedPreferences theme;
   /**
    * Application context kept by init for UsageCalculator and plan reporting; methods that need it
    * skip that work while it is still null.
    */
   public static Context appCtx;
   /**
    * Set to true by login and never written to preferences, so it starts false in each process,
    * and logout leaves it as it is.
    */
   public static boolean sessionActive;

   public final String getUid() {
      return (String)uid$delegate.getValue();
   }

   public final void setUid(String value) {
      uid$delegate.setValue(value);
   }

   public final String getDeviceSecret() {
      return (String)deviceSecret$delegate.getValue();
   }

   public final void setDeviceSecret(String value) {
      deviceSecret$delegate.setValue(value);
   }

   public final String getName() {
      return (String)name$delegate.getValue();
   }

   public final void setName(String value) {
      name$delegate.setValue(value);
   }

   public final String getEmail() {
      return (String)email$delegate.getValue();
   }

   public final void setEmail(String value) {
      email$delegate.setValue(value);
   }

   public final String getProvider() {
      return (String)provider$delegate.getValue();
   }

   public final void setProvider(String value) {
      provider$delegate.setValue(value);
   }

   public final boolean isDarkTheme() {
      return ((Boolean)darkTheme$delegate.getValue()).booleanValue();
   }

   public final void setDarkTheme(boolean value) {
      darkTheme$delegate.setValue(value);
   }

   public final String getThemeMode() {
      return (String)themeMode$delegate.getValue();
   }

   public final void setThemeMode(String value) {
      themeMode$delegate.setValue(value);
   }

   public final boolean isPro() {
      return ((Boolean)planPro$delegate.getValue()).booleanValue();
   }

   public final void setPlanPro(boolean value) {
      planPro$delegate.setValue(value);
   }

   public final Long getPlanExpiresAt() {
      return (Long)planExpiresAt$delegate.getValue();
   }

   public final void setPlanExpiresAt(Long value) {
      planExpiresAt$delegate.setValue(value);
   }

   public final int getPlanDurationDays() {
      return ((Number)planDurationDays$delegate.getValue()).intValue();
   }

   public final void setPlanDurationDays(int value) {
      planDurationDays$delegate.setValue(value);
   }

   public final String getTags() {
      return (String)tags$delegate.getValue();
   }

   public final void setTags(String value) {
      tags$delegate.setValue(value);
   }

   public final double getUsedMb() {
      return ((Number)usedMb$delegate.getValue()).doubleValue();
   }

   public final void setUsedMb(double value) {
      usedMb$delegate.setValue(value);
   }

   public final double getServerUsageMb() {
      return ((Number)serverUsageMb$delegate.getValue()).doubleValue();
   }

   public final void setServerUsageMb(double value) {
      serverUsageMb$delegate.setValue(value);
   }

   public final double getFreeLimitMb() {
      return ((Number)freeLimitMb$delegate.getValue()).doubleValue();
   }

   public final void setFreeLimitMb(double value) {
      freeLimitMb$delegate.setValue(value);
   }

   public final double getAdBonusMb() {
      return ((Number)adBonusMb$delegate.getValue()).doubleValue();
   }

   /**
    * Converts megabytes to whole gigabytes by dividing by 1024 and rounding half up, so 1536 MB
    * gives 2 and 1535 MB gives 1.
    */
   public final int getAdBonusGb() {
      return (int)Math.round(this.getAdBonusMb() / (double)1024);
   }

   public final void setAdBonusMb(double value) {
      adBonusMb$delegate.setValue(value);
   }

   public final Integer getAvatarPair() {
      return (Integer)avatarPair$delegate.getValue();
   }

   public final void setAvatarPair(Integer value) {
      avatarPair$delegate.setValue(value);
   }

   public final Integer getAvatarColor() {
      return (Integer)avatarColor$delegate.getValue();
   }

   public final void setAvatarColor(Integer value) {
      avatarColor$delegate.setValue(value);
   }

   public final boolean isBanned() {
      return ((Boolean)banned$delegate.getValue()).booleanValue();
   }

   public final void setBanned(boolean value) {
      banned$delegate.setValue(value);
   }

   public final Long getCreatedAt() {
      return (Long)createdAt$delegate.getValue();
   }

   public final void setCreatedAt(Long value) {
      createdAt$delegate.setValue(value);
   }

   public final Long getLastLoginAt() {
      return (Long)lastLoginAt$delegate.getValue();
   }

   public final void setLastLoginAt(Long value) {
      lastLoginAt$delegate.setValue(value);
   }

   /**
    * Logged in means the uid is non-empty; logout and an empty uid from loginFromServer both leave
    * it empty.
    */
   public final boolean isLoggedIn() {
      return this.getUid().length() > 0;
   }

   /**
    * Three provider names never count as an email login, whatever the address holds.
    */
   public final boolean isEmailLogin() {
      String provider = this.getProvider().toLowerCase(Locale.ROOT);
      Intrinsics.checkNotNullExpressionValue(provider, "toLowerCase(...)");
      // The hashCode switch only narrows the choice, and equals confirms the match, so another
      // string with a colliding hash falls through to the address check.
      switch (provider.hashCode()) {
         case 120:
            if (provider.equals("x")) {
               return false;
            }
            break;
         case -1360467711:
            if (provider.equals("telegram")) {
               return false;
            }
            break;
         case 166757441:
            if (provider.equals("license")) {
               return false;
            }
            break;
      }

      // Every other provider, including email and unknown names, needs a trimmed address that
      // contains an at sign and is not a generated placeholder.
      return StringsKt.contains(StringsKt.trim(this.getEmail()).toString(), "@", false) && !this.isPlaceholderEmail();
   }

   // Empty addresses and generated social-login addresses count as placeholders.
   public final boolean isPlaceholderEmail() {
      // Trimmed and lowercased first, so padding or capital letters cannot hide a placeholder
      // suffix.
      String email = StringsKt.trim(this.getEmail()).toString().toLowerCase(Locale.ROOT);
      Intrinsics.checkNotNullExpressionValue(email, "toLowerCase(...)");
      return email.length() == 0
         || StringsKt.endsWith(email, "@telegram.vpnapp.example", false)
         || StringsKt.endsWith(email, "@x.vpnapp.example", false)
         || StringsKt.endsWith(email, "@twitter.vpnapp.example", false);
   }

   public final boolean isSessionActive() {
      return sessionActive;
   }

   public final void setSessionActive(boolean value) {
      sessionActive = value;
   }

   /**
    * A free limit of zero or less yields zero, which the quota checks treat as nothing to track.
    * Otherwise the ad bonus is added on, so 10240 plus 2048 gives 12288 MB.
    */
   public final double getFreeQuotaMb() {
      return this.getFreeLimitMb() <= (double)0.0F ? (double)0.0F : this.getFreeLimitMb() + this.getAdBonusMb();
   }

   /**
    * Pro accounts are never exhausted, and neither is a free account whose limit is zero or less.
    * Otherwise used megabytes must reach the limit plus the bonus.
    */
   public final boolean isQuotaExhausted() {
      boolean pro = this.isPro();
      boolean result = false;
      boolean exhausted = false;
      if (!pro) {
         if (this.getFreeLimitMb() > (double)0
            && this.getUsedMb() >= this.getFreeQuotaMb()) {
            exhausted = true;
         }

         if (exhausted) {
            result = true;
         }
      }
      return result;
   }

   /**
    * Only free accounts with a positive quota can claim a bonus, and only while the bonus stays
    * below 10 GB.
    */
   public final boolean canClaimBonus() {
      boolean pro = this.isPro();
      boolean result = false;
      if (!pro) {
         boolean noQuota;
         if (this.getFreeQuotaMb() <= (double)0) {
            noQuota = true;
         } else {
            noQuota = false;
         }
         if (!noQuota) {
            int bonusGb = this.getAdBonusGb();
            if (bonusGb >= 10) {
               return false;
            } else {
               double threshold;
               // Below 5 GB of bonus, the usage threshold grows in fifths of the free limit. With
               // 10240 MB and a 2 GB bonus it is 3 * 10240 / 5 = 6144 MB.
               if (bonusGb < 5) {
                  threshold = (double)(bonusGb + 1) * this.getFreeLimitMb() / (double)5;
               } else {
                  // From 5 GB on, a claim opens once usage comes within 1024 MB of the whole
                  // quota, never below zero. With 10240 MB plus a 5120 MB bonus that is 14336 MB.
                  threshold = RangesKt.coerceAtLeast(this.getFreeQuotaMb() - (double)1024, (double)0.0F);
               }

               if (this.getUsedMb() >= threshold) {
                  result = true;
               }
            }
         }
      }

      return result;
   }

   /**
    * Negative input is raised to zero, and nothing is persisted here.
    */
   public final void setAdBonusClamped(double value) {
      this.setAdBonusMb(RangesKt.coerceAtLeast(value, (double)0.0F));
   }

   // Saves the current account into the stash, replacing an entry with the same uid.
   public final void stashCurrentAccount() {
      try {
         // Without a uid there is nothing to key the entry on, so nothing is written.
         if (this.getUid().length() == 0) {
            return;
         }

         // The list is copied into a mutable one because loadStash returns an immutable empty list
         // when reading fails.
         List stash = CollectionsKt.toMutableList((Collection)this.loadStash());
         JSONObject entry = new JSONObject().put("uid", this.getUid()).put("secret", this.getDeviceSecret()).put("name", this.getName()).put("email", this.getEmail())
            .put("provider", this.getProvider()).put("pro", this.isPro());
         Integer avatarPair = this.getAvatarPair();
         int index = -1;
         // A missing avatar value is stored as -1, which loginFromServer reads back as absent.
         JSONObject withPair = entry.put("ap", avatarPair != null ? avatarPair.intValue() : -1);
         Integer avatarColor = this.getAvatarColor();
         JSONObject account = withPair.put("ac", avatarColor != null ? avatarColor.intValue() : -1);
         int position = 0;
         // Finds the first entry with the same uid, so stashing again replaces it in place and
         // keeps the list order; a new uid is appended at the end.
         for (JSONObject stashed : (List<JSONObject>)stash) {
            if (Intrinsics.areEqual(stashed.optString("uid"), INSTANCE.getUid())) {
               index = position;
               break;
            }
            position++;
         }

         Intrinsics.checkNotNull(account);
         if (index >= 0) {
            stash.set(index, account);
         } else {
            stash.add(account);
         }

         SharedPreferences prefs = app;
         if (prefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("app");
            prefs = null;
         }

         // The whole list is rewritten as one JSON array string under the stash key, and apply
         // writes it asynchronously.
         prefs.edit().putString("stash", new JSONArray((Collection)stash).toString()).apply();
      } catch (Throwable thrown) {
         // Any failure, including JSON errors, reaches the caller unchanged instead of being
         // swallowed.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Drops every entry with the given uid, not only the first. If the stored stash cannot be
    * parsed, loadStash yields nothing and an empty array is written back.
    */
   public final void removeStashed(String uid) {
      Intrinsics.checkNotNullParameter(uid, "u");
      Iterable stash = (Iterable)this.loadStash();
      Collection remaining = (Collection)(new ArrayList());
      Iterator iterator = stash.iterator();

      while(iterator.hasNext()) {
         Object element = iterator.next();
         JSONObject entry = (JSONObject)element;
         if (!Intrinsics.areEqual(entry.optString("uid"), uid)) {
            remaining.add(element);
         }
      }

      SharedPreferences prefs = app;
      if (prefs == null) {
         Intrinsics.throwUninitializedPropertyAccessException("app");
         prefs = null;
      }

      prefs.edit().putString("stash", (new JSONArray(remaining)).toString()).apply();
   }

   /**
    * A missing key reads as an empty array. Any parse error, including an element that is not an
    * object, returns an empty list instead of throwing.
    */
   public final List<JSONObject> loadStash() {
      List result;
      try {
         SharedPreferences prefs = app;
         if (prefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("app");
            prefs = null;
         }

         String json = prefs.getString("stash", "[]");
         if (json == null) {
            json = "[]";
         }

         JSONArray array = new JSONArray(json);
         Iterable indices = RangesKt.until(0, array.length());
         Collection entries = (Collection)(new ArrayList(CollectionsKt.collectionSizeOrDefault(indices, 10)));
         Iterator iterator = indices.iterator();

         while(iterator.hasNext()) {
            int index = ((IntIterator)iterator).nextInt();
            entries.add(array.getJSONObject(index));
         }

         result = (List)entries;
      } catch (Exception e) {
         result = CollectionsKt.emptyList();
      }

      return result;
   }

   /**
    * Merges a server profile into the current account. Name, email and provider change only for
    * non-empty strings, so a partial profile keeps the earlier values. The remaining fields are
    * overwritten and fall back to defaults when absent.
    */
   public final void applyProfile(JSONObject profile) {
      Intrinsics.checkNotNullParameter(profile, "a");
      CharSequence nameValue = profile.optString("name");
      Intrinsics.checkNotNullExpressionValue(nameValue, "optString(...)");
      if (nameValue.length() > 0) {
         String name = profile.optString("name");
         Intrinsics.checkNotNullExpressionValue(name, "optString(...)");
         this.setName(name);
         SharedPreferences prefs = app;
         if (prefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("app");
            prefs = null;
         }

         prefs.edit().putString("name", this.getName()).apply();
      }

      CharSequence emailValue = profile.optString("email");
      Intrinsics.checkNotNullExpressionValue(emailValue, "optString(...)");
      if (emailValue.length() > 0) {
         String email = profile.optString("email");
         Intrinsics.checkNotNullExpressionValue(email, "optString(...)");
         this.setEmail(email);
         SharedPreferences prefs = app;
         if (prefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("app");
            prefs = null;
         }

         prefs.edit().putString("email", this.getEmail()).apply();
      }

      CharSequence providerValue = profile.optString("provider");
      Intrinsics.checkNotNullExpressionValue(providerValue, "optString(...)");
      if (providerValue.length() > 0) {
         String provider = profile.optString("provider");
         Intrinsics.checkNotNullExpressionValue(provider, "optString(...)");
         this.setProvider(provider);
         SharedPreferences prefs = app;
         if (prefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("app");
            prefs = null;
         }

         prefs.edit().putString("provider", this.getProvider()).apply();
      }

      boolean wasPro = this.isPro();
      // The plan is pro only for the exact string pro. isNull is true for both a missing key and a
      // JSON null, so either one clears the expiry. setPlan also persists and reports the plan.
      this.setPlan(Intrinsics.areEqual(profile.optString("plan"), "pro"),
         profile.isNull("planExpiresAt") ? null : Long.valueOf(profile.optLong("planExpiresAt")));
      // A move from pro to free restarts the local usage count, and any failure in that reset is
      // ignored.
      if (wasPro && !this.isPro()) {
         Context ctx = appCtx;
         if (ctx != null) {
            try {
               if (ctx == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("appCtx");
                  ctx = null;
               }

               UsageCalculator.resetUsage(ctx);
            } catch (Exception e) {
            }
         }
      }

      this.setPlanDurationDays(profile.optInt("planDurationDays", 0));
      // Tags are replaced only when the profile carries an array, and they are then persisted as
      // well.
      JSONArray tags = profile.optJSONArray("tags");
      if (tags != null) {
         AccountStore store = INSTANCE;
         String tagsJson = tags.toString();
         Intrinsics.checkNotNullExpressionValue(tagsJson, "toString(...)");
         store.setTags(tagsJson);
         SharedPreferences prefs = app;
         if (prefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("app");
            prefs = null;
         }

         prefs.edit().putString("tags", store.getTags()).apply();
      }

      this.setServerUsageMb(profile.optDouble("usageMb", (double)0.0F));
      double usedMb;
      // freeUsageMb takes precedence and is clamped at zero; dailyUsageMb is used only when
      // freeUsageMb is missing; pro accounts always get zero.
      if (!this.isPro() && profile.has("freeUsageMb")) {
         usedMb = RangesKt.coerceAtLeast(profile.optDouble("freeUsageMb", (double)0.0F), (double)0.0F);
      } else if (!this.isPro() && profile.has("dailyUsageMb")) {
         // The date key is compared as text with dailyUsageDate, so both must use the same format.
         String today = UsageCalculator.todayKey();
         CharSequence usageDate = profile.optString("dailyUsageDate", "");
         Intrinsics.checkNotNull(usageDate);
         // Daily usage only counts when it belongs to today or carries no date.
         if (usageDate.length() == 0 || Intrinsics.areEqual(usageDate, today)) {
            usedMb = profile.optDouble("dailyUsageMb", (double)0.0F);
         } else {
            usedMb = (double)0.0F;
         }
      } else {
         usedMb = (double)0.0F;
      }

      this.setUsedMb(usedMb);
      // The bonus is left untouched when its key is absent, unlike the free limit, which falls
      // back to 10240.
      if (profile.has("adBonusMb")) {
         this.setAdBonusMb(RangesKt.coerceAtLeast(profile.optDouble("adBonusMb", (double)0.0F), (double)0.0F));
      }

      this.setFreeLimitMb(profile.optDouble("freeLimitMb", 10240.0));
      // Avatar, ban and timestamp fields are kept only in memory; the avatar pair and colour reach
      // disk through the stash entry written next.
      this.setAvatarPair(profile.isNull("avatarPair") ? null : Integer.valueOf(profile.optInt("avatarPair")));
      this.setAvatarColor(profile.isNull("avatarColor") ? null : Integer.valueOf(profile.optInt("avatarColor")));
      this.setBanned(profile.optBoolean("banned", false));
      this.setCreatedAt(profile.isNull("createdAt") ? null : Long.valueOf(profile.optLong("createdAt")));
      this.setLastLoginAt(profile.isNull("lastLoginAt") ? null : Long.valueOf(profile.optLong("lastLoginAt")));
      // Refreshes this account's stash entry so it reflects the merged profile.
      this.stashCurrentAccount();
   }

   /**
    * Switches to an account described by a stash-style entry with uid, secret, name, email,
    * provider, pro, ap and ac.
    */
   public final void loginFromServer(JSONObject profile) {
      Intrinsics.checkNotNullParameter(profile, "a");
      // The outgoing account is stashed before its state is reset, so it can be switched back to
      // later.
      this.stashCurrentAccount();
      // Clears plan, usage, avatar and timestamps so nothing from the previous account carries
      // over before the new values are set.
      this.resetPlan();
      // Pro is set in memory and reported, without an expiry; it is not written to the preferences
      // here.
      if (profile.optBoolean("pro", false)) {
         this.setPlanPro(true);
         this.reportPlan();
      }

      // -1 marks an absent avatar value, matching how stashCurrentAccount encodes nulls.
      if (profile.optInt("ap", -1) >= 0) {
         this.setAvatarPair(profile.optInt("ap"));
      }

      if (profile.optInt("ac", -1) >= 0) {
         this.setAvatarColor(profile.optInt("ac"));
      }

      String uid = profile.optString("uid");
      Intrinsics.checkNotNullExpressionValue(uid, "optString(...)");
      String secret = profile.optString("secret");
      Intrinsics.checkNotNullExpressionValue(secret, "optString(...)");
      String name = profile.optString("name");
      Intrinsics.checkNotNullExpressionValue(name, "optString(...)");
      String email = profile.optString("email");
      Intrinsics.checkNotNullExpressionValue(email, "optString(...)");
      // Provider falls back to email, while other missing strings become empty; an empty uid
      // leaves the store logged out.
      String provider = profile.optString("provider", "email");
      Intrinsics.checkNotNullExpressionValue(provider, "optString(...)");
      this.login(uid, secret, name, email, provider);
   }

   /**
    * Loads state once per process; acc also serves as the already-initialised flag, so later calls
    * do nothing.
    */
   public final void init(Context context) {
      Intrinsics.checkNotNullParameter(context, "ctx");
      if (acc == null) {
         // The application context is kept instead of the one passed in, so the static field does
         // not pin a shorter-lived context.
         Context ctx = context.getApplicationContext();
         Intrinsics.checkNotNull(ctx);
         appCtx = ctx;
         CountryFlags.INSTANCE.init(ctx);
         // Mode 0 opens each file as private to the app.
         SharedPreferences prefs = ctx.getSharedPreferences("MetrixAccount", 0);
         Intrinsics.checkNotNullExpressionValue(prefs, "getSharedPreferences(...)");
         acc = prefs;
         prefs = ctx.getSharedPreferences("MetrixNativeApp", 0);
         Intrinsics.checkNotNullExpressionValue(prefs, "getSharedPreferences(...)");
         app = prefs;
         prefs = ctx.getSharedPreferences("MetrixTheme", 0);
         Intrinsics.checkNotNullExpressionValue(prefs, "getSharedPreferences(...)");
         theme = prefs;
         prefs = acc;
         if (prefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("acc");
            prefs = null;
         }

         String value = prefs.getString("mx_uid", "");
         if (value == null) {
            value = "";
         }

         this.setUid(value);
         prefs = acc;
         if (prefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("acc");
            prefs = null;
         }

         value = prefs.getString("mx_device_secret", "");
         if (value == null) {
            value = "";
         }

         this.setDeviceSecret(value);
         prefs = app;
         if (prefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("app");
            prefs = null;
         }

         value = prefs.getString("name", "");
         if (value == null) {
            value = "";
         }

         this.setName(value);
         prefs = app;
         if (prefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("app");
            prefs = null;
         }

         value = prefs.getString("email", "");
         if (value == null) {
            value = "";
         }

         this.setEmail(value);
         prefs = app;
         if (prefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("app");
            prefs = null;
         }

         value = prefs.getString("provider", "email");
         if (value == null) {
            value = "email";
         }

         this.setProvider(value);
         prefs = theme;
         if (prefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("theme");
            prefs = null;
         }

         // Dark only for the exact stored string dark; the theme mode then defaults to match it
         // when no mode was stored.
         String themeName = prefs.getString("mx_theme", "light");
         this.setDarkTheme(Intrinsics.areEqual(themeName, "dark"));
         prefs = theme;
         if (prefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("theme");
            prefs = null;
         }

         String themeMode = prefs.getString("mx_theme_mode", this.isDarkTheme() ? "dark" : "light");
         if (themeMode == null) {
            themeMode = "light";
         }

         this.setThemeMode(themeMode);
         prefs = app;
         if (prefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("app");
            prefs = null;
         }

         this.setPlanPro(prefs.getBoolean("planPro", false));
         prefs = app;
         if (prefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("app");
            prefs = null;
         }

         value = prefs.getString("tags", "[]");
         if (value == null) {
            value = "[]";
         }

         this.setTags(value);
         prefs = app;
         if (prefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("app");
            prefs = null;
         }

         // The expiry is read only when the key exists, so an absent key stays null instead of
         // becoming 0.
         this.setPlanExpiresAt(prefs.contains("planExp") ? prefs.getLong("planExp", 0L) : null);
         if (this.isPro() && this.getPlanExpiresAt() != null) {
            long now = System.currentTimeMillis();
            Long expiresAt = this.getPlanExpiresAt();
            Intrinsics.checkNotNull(expiresAt);
            // The expiry is stored in seconds.
            if (now >= expiresAt * (long)1000) {
               // A lapsed plan is dropped in memory and the local usage count restarted. The
               // stored planPro flag is left as it is, so this check runs again on every start.
               this.setPlanPro(false);

               try {
                  UsageCalculator.resetUsage(ctx);
               } catch (Exception e) {
               }
            }
         }

         // Free usage takes the larger of the current value and the locally computed count, so it
         // never drops below what is recorded; pro usage is zero.
         this.setUsedMb(this.isPro() ? (double)0.0F : Math.max(this.getUsedMb(), UsageCalculator.computeUsage(ctx)));
         // Reports the loaded plan, including a drop caused by the expiry check above.
         this.reportPlan();
      }
   }

   /**
    * Sets the in-memory identity, writes uid and secret to the account file and the profile fields
    * to the app file, then stashes the account. Plan state is not touched here; loginFromServer
    * resets it first.
    */
   public final void login(String uid, String deviceSecret, String name, String email, String provider) {
      Intrinsics.checkNotNullParameter(uid, "uid");
      Intrinsics.checkNotNullParameter(deviceSecret, "deviceSecret");
      Intrinsics.checkNotNullParameter(name, "name");
      Intrinsics.checkNotNullParameter(email, "email");
      Intrinsics.checkNotNullParameter(provider, "provider");
      sessionActive = true;
      this.setUid(uid);
      this.setDeviceSecret(deviceSecret);
      this.setName(name);
      this.setEmail(email);
      this.setProvider(provider);
      SharedPreferences prefs = acc;
      if (prefs == null) {
         Intrinsics.throwUninitializedPropertyAccessException("acc");
         prefs = null;
      }

      prefs.edit().putString("mx_uid", uid).putString("mx_device_secret", deviceSecret).apply();
      prefs = app;
      if (prefs == null) {
         Intrinsics.throwUninitializedPropertyAccessException("app");
         prefs = null;
      }

      prefs.edit().putString("name", name).putString("email", email).putString("provider", provider).apply();
      this.stashCurrentAccount();
   }

   /**
    * Clears the identity in memory and on disk, then resets the plan. The stash is left alone, so
    * the account stays listed for switching. Provider becomes empty, not email.
    */
   public final void logout() {
      this.setUid("");
      this.setDeviceSecret("");
      this.setName("");
      this.setEmail("");
      this.setProvider("");
      SharedPreferences prefs = acc;
      if (prefs == null) {
         Intrinsics.throwUninitializedPropertyAccessException("acc");
         prefs = null;
      }

      prefs.edit().remove("mx_uid").remove("mx_device_secret").apply();
      prefs = app;
      if (prefs == null) {
         Intrinsics.throwUninitializedPropertyAccessException("app");
         prefs = null;
      }

      prefs.edit().remove("name").remove("email").remove("provider").apply();
      this.resetPlan();
   }

   /**
    * Returns plan, usage, bonus, avatar and profile timestamps to their defaults, clears their
    * stored keys and reports a free plan. Identity fields are not touched.
    */
   public final void resetPlan() {
      this.setPlanPro(false);
      this.setPlanExpiresAt(null);
      this.setPlanDurationDays(0);
      this.setTags("[]");
      this.setUsedMb((double)0.0F);
      this.setServerUsageMb((double)0.0F);
      this.setAdBonusMb((double)0.0F);
      // The local usage reset is skipped before init, and its errors are ignored.
      Context ctx = appCtx;
      if (ctx != null) {
         try {
            if (ctx == null) {
               Intrinsics.throwUninitializedPropertyAccessException("appCtx");
               ctx = null;
            }

            UsageCalculator.resetUsage(ctx);
         } catch (Exception e) {
         }
      }

      this.setAvatarPair(null);
      this.setAvatarColor(null);
      this.setBanned(false);
      this.setCreatedAt(null);
      this.setLastLoginAt(null);
      SharedPreferences prefs = app;
      if (prefs == null) {
         Intrinsics.throwUninitializedPropertyAccessException("app");
         prefs = null;
      }

      prefs.edit().remove("planPro").remove("planExp").remove("tags").remove("ad_bonus").apply();
      this.reportPlan();
   }

   /**
    * Expires a lapsed pro plan or refreshes free usage; a pro plan that is still running is left
    * unchanged.
    */
   public final void refreshPlan(Context ctx) {
      Intrinsics.checkNotNullParameter(ctx, "ctx");
      if (this.isPro() && this.getPlanExpiresAt() != null) {
         long now = System.currentTimeMillis();
         Long expiresAt = this.getPlanExpiresAt();
         Intrinsics.checkNotNull(expiresAt);
         // For example, a stored expiry of 1000 seconds lapses once the clock reaches 1000000 ms.
         if (now >= expiresAt * (long)1000) {
            // Unlike the in-memory drop in init, setPlan keeps the old expiry but stores and
            // reports the free plan.
            this.setPlan(false, this.getPlanExpiresAt());

            try {
               UsageCalculator.resetUsage(ctx);
            } catch (Exception e) {
            }

            // Usage is set to zero directly, without the maximum taken below, because the local
            // count was just reset.
            this.setUsedMb((double)0.0F);
            return;
         }
      }

      if (!this.isPro()) {
         this.setUsedMb(Math.max(this.getUsedMb(), UsageCalculator.computeUsage(ctx)));
      }

   }

   /**
    * Updates memory, reports, then persists. A null expiry removes the stored key, so init reads
    * it back as null.
    */
   public final void setPlan(boolean pro, Long expiresAt) {
      this.setPlanPro(pro);
      this.setPlanExpiresAt(expiresAt);
      this.reportPlan();
      SharedPreferences prefs = app;
      if (prefs == null) {
         Intrinsics.throwUninitializedPropertyAccessException("app");
         prefs = null;
      }

      SharedPreferences.Editor editor = prefs.edit().putBoolean("planPro", pro);
      if (expiresAt != null) {
         editor.putLong("planExp", expiresAt);
      } else {
         editor.remove("planExp");
      }

      editor.apply();
   }

   /**
    * Sends the plan as pro or free together with the expiry. It does nothing before init and
    * swallows any exception, so callers never fail on reporting.
    */
   public final void reportPlan() {
      Context ctx = appCtx;
      if (ctx != null) {
         try {
            if (ctx == null) {
               Intrinsics.throwUninitializedPropertyAccessException("appCtx");
               ctx = null;
            }

            NetworkUtils.sendPlan(ctx, this.isPro() ? "pro" : "free", this.getPlanExpiresAt());
         } catch (Exception e) {
         }
      }

   }

   /**
    * Updates the name in memory and in preferences; the stash entry is not refreshed here.
    */
   public final void updateName(String name) {
      Intrinsics.checkNotNullParameter(name, "n");
      this.setName(name);
      SharedPreferences prefs = app;
      if (prefs == null) {
         Intrinsics.throwUninitializedPropertyAccessException("app");
         prefs = null;
      }

      prefs.edit().putString("name", name).apply();
   }

   public final void updateEmail(String email) {
      Intrinsics.checkNotNullParameter(email, "e");
      this.setEmail(email);
      SharedPreferences prefs = app;
      if (prefs == null) {
         Intrinsics.throwUninitializedPropertyAccessException("app");
         prefs = null;
      }

      prefs.edit().putString("email", email).apply();
   }

   /**
    * Stored as the string dark or light, the same form init reads back.
    */
   public final void updateDarkTheme(boolean dark) {
      this.setDarkTheme(dark);
      SharedPreferences prefs = theme;
      if (prefs == null) {
         Intrinsics.throwUninitializedPropertyAccessException("theme");
         prefs = null;
      }

      prefs.edit().putString("mx_theme", dark ? "dark" : "light").apply();
   }

   /**
    * The mode is stored as given. For system the dark flag keeps its last value; any other mode
    * sets it to whether the mode equals dark, so an unknown mode turns it off.
    */
   public final void updateThemeMode(String mode) {
      Intrinsics.checkNotNullParameter(mode, "m");
      this.setThemeMode(mode);
      SharedPreferences prefs = theme;
      if (prefs == null) {
         Intrinsics.throwUninitializedPropertyAccessException("theme");
         prefs = null;
      }

      prefs.edit().putString("mx_theme_mode", mode).apply();
      if (!Intrinsics.areEqual(mode, "system")) {
         this.updateDarkTheme(Intrinsics.areEqual(mode, "dark"));
      }

   }

   /**
    * Kept in memory only; the values reach disk the next time the account is stashed.
    */
   public final void setAvatar(int pair, int color) {
      this.setAvatarPair(pair);
      this.setAvatarColor(color);
   }

   // Rethrows a checked exception without wrapping it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is unchecked, so the original throwable is thrown as it is; the declared
      // return type only lets callers write throw in front of the call.
      throw (T) thrown;
   }
}
