/*
 * Assembles the property map for one analytics event when invoked. Unless skipSystemProps is set,
 * it adds device context, locale and app language, user agent, timezone, feature flags, screen and
 * identification state, session and replay debug data, super properties, $set, $set_once and
 * groups, in that order. The caller's properties are then merged over all of these. After that the
 * nested $set, $set_once and $groups maps are merged once more, and $lib and $lib_version are
 * filled in from the SDK info. Each later put overwrites earlier keys, so changing the order of
 * these steps changes which source wins.
 */
package unnamed;

import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import com.posthog.internal.replay.PostHogSessionReplayHandler;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;

/**
 * Builds the properties for a PostHog event.
 */
public final class PropertiesBuilder implements Function0 {
    public final PostHogState postHog;
    public final String distinctId;
    public final Map properties;
    public final Map setProps;
    public final Map setOnceProps;
    /**
     * When true, the map gets only the session id, the caller's properties, $window_id and
     * distinct_id when replay is enabled, and the $lib fields.
     */
    public final boolean skipSystemProps;
    public final EventOptions options;
    public final Date timestamp;
    /**
     * When true, $process_person_profile coming from super properties is removed, but a value in
     * the caller's properties is merged afterwards and survives.
     */
    public final boolean processPersonProfile;
    /**
     * Invoked for replay properties only when replay is not judged disabled; if it throws, an
     * error key is recorded instead.
     */
    public final Function0 replayPropsProvider;
    public final String eventName;
    /**
     * Asked only for event names that begin with $ and are neither $feature_flag_called nor
     * $snapshot.
     */
    public final Function0 isReplayActive;

    public PropertiesBuilder(PostHogState postHog, String distinctId, Map properties, Map setProps,
            Map setOnceProps, boolean skipSystemProps, EventOptions options, Date timestamp,
            boolean processPersonProfile, Function0 replayPropsProvider,
            String eventName, Function0 isReplayActive) {
        this.postHog = postHog;
        this.distinctId = distinctId;
        this.properties = properties;
        this.setProps = setProps;
        this.setOnceProps = setOnceProps;
        this.skipSystemProps = skipSystemProps;
        this.options = options;
        this.timestamp = timestamp;
        this.processPersonProfile = processPersonProfile;
        this.replayPropsProvider = replayPropsProvider;
        this.eventName = eventName;
        this.isReplayActive = isReplayActive;
    }

    @Override
    public final Object invoke() {
        // options must be non-null, because skipGroups is read before any other step.
        boolean skipGroups = this.options.skipGroups;

        // Base properties
        LinkedHashMap props = new LinkedHashMap();

        // System/context props
        if (!skipSystemProps) {
            // Device props
            AnalyticsConfig config = this.postHog.config;
            if (config != null) {
                DeviceInfoProvider di = config.deviceInfo;
                if (di != null) {
                    // The static device context comes from a lazily computed holder, so it is
                    // built once and reused, and a null result adds nothing.
                    Map deviceProps = (Map) di.staticContext.getValue();
                    if (deviceProps != null) {
                        props.putAll(deviceProps);
                    }
                }
            }

            // Misc dynamic props
            AnalyticsConfig config2 = this.postHog.config;
            if (config2 != null) {
                DeviceInfoProvider di = config2.deviceInfo;
                if (di != null) {
                    Map dynamicProps = new LinkedHashMap();
                    LocaleInfo localeInfo = di.localeInfo;
                    int sdkInt = Build.VERSION.SDK_INT;
                    Locale locale = null;
                    // On API 33 and later the first locale of the stored system list is preferred;
                    // if it is missing or empty, or on older versions, the system Resources
                    // configuration is used.
                    if (sdkInt >= 33) {
                        LocaleList systemLocales = localeInfo.systemLocales;
                        if (systemLocales != null && !systemLocales.isEmpty()) {
                            locale = systemLocales.get(0);
                        }
                    }
                    if (locale == null) {
                        locale = Resources.getSystem().getConfiguration().getLocales().get(0);
                    }
                    String localeTag = null;
                    if (locale != null) {
                        // Extensions are stripped before tagging, and the undetermined tag "und"
                        // is dropped so no meaningless $locale is sent.
                        localeTag = locale.stripExtensions().toLanguageTag();
                        if (localeTag == null || localeTag.equals("und")) {
                            localeTag = null;
                        }
                    }
                    if (localeTag != null) {
                        dynamicProps.put("$locale", localeTag);
                    }

                    // App language is only resolved on API 33 and later; on older versions
                    // appLanguage stays null unless postHog.appLanguage supplies it later.
                    if (di.config.captureAppLanguage) {
                        LocaleInfo appLocaleInfo = di.localeInfo;
                        String appLanguage = null;
                        if (sdkInt >= 33) {
                            LocaleList appLocales = appLocaleInfo.appLocales;
                            Locale appLocale = null;
                            if (appLocales != null && !appLocales.isEmpty()) {
                                appLocale = appLocales.get(0);
                            }
                            LocaleConfigInfo localeConfig = appLocaleInfo.localeConfig;
                            // Without a locale config the app locale is reported as it is, and
                            // with no app locale nothing is reported.
                            if (localeConfig == null) {
                                if (appLocale != null) {
                                    appLanguage = appLocale.stripExtensions().toLanguageTag();
                                }
                            } else {
                                // Fall back to the system locale when no app locale is set
                                if (appLocale == null) {
                                    LocaleList systemLocales = appLocaleInfo.systemLocales;
                                    if (systemLocales != null && !systemLocales.isEmpty()) {
                                        appLocale = systemLocales.get(0);
                                    }
                                }
                                if (appLocale != null) {
                                    Locale requested = appLocale.stripExtensions();
                                    ArrayList supported = localeConfig.locales;
                                    ArrayList matching = new ArrayList();
                                    for (Object candidate : supported) {
                                        // Candidates are supported locales that share language and
                                        // script with the requested locale, with its extensions
                                        // stripped.
                                        if (LocaleList.matchesLanguageAndScript((Locale) candidate, requested)) {
                                            matching.add(candidate);
                                        }
                                    }
                                    // Prefer an exact match among the supported locales
                                    Locale resolved;
                                    // An exact match wins, then the first language and script
                                    // match, then the config's default, then the first supported
                                    // locale. For example, if en-GB is requested and the supported
                                    // list holds en-US and en-GB, en-GB is picked by equality.
                                    if (!matching.isEmpty()) {
                                        resolved = null;
                                        for (Object candidate : matching) {
                                            if (ObjectUtils.equals((Locale) candidate, requested)) {
                                                resolved = (Locale) candidate;
                                                break;
                                            }
                                        }
                                        if (resolved == null) {
                                            resolved = (Locale) CollectionUtils.firstOrNull(matching);
                                        }
                                    } else {
                                        resolved = localeConfig.defaultLocale;
                                        if (resolved == null) {
                                            resolved = (Locale) CollectionUtils.firstOrNull(supported);
                                        }
                                    }
                                    if (resolved != null) {
                                        appLanguage = resolved.toLanguageTag();
                                    }
                                }
                            }
                        }
                        if (appLanguage != null) {
                            dynamicProps.put("$app_language", appLanguage);
                        }
                    }

                    // Both user-agent keys get the same http.agent value, and both are left out
                    // when the property is unset.
                    String userAgent = System.getProperty("http.agent");
                    if (userAgent != null) {
                        dynamicProps.put("$user_agent", userAgent);
                        dynamicProps.put("$raw_user_agent", userAgent);
                    }
                    dynamicProps.put("$timezone", TimeZone.getDefault().getID());
                    // The dynamic context is evaluated on every event, and its entries can replace
                    // $locale, $timezone or the user agent set just above.
                    dynamicProps.putAll((Map) di.dynamicContext.invoke());
                    String carrier = di.networkCarrier;
                    if (carrier != null) {
                        dynamicProps.put("$network_carrier", carrier);
                    }
                    // compareAndSet lets only one event schedule a refresh until the flag is
                    // cleared; if execute throws, the flag is reset so a later event can try
                    // again.
                    AtomicBoolean refreshScheduled = di.refreshScheduled;
                    if (refreshScheduled.compareAndSet(false, true)) {
                        try {
                            di.executor.execute(new DispatchRunnable(6, di));
                        } catch (Throwable t) {
                            refreshScheduled.set(false);
                        }
                    }
                    props.putAll(dynamicProps);
                }
            }

            // Set after the dynamic props, so an explicit app language overrides the resolved one.
            String appLanguageOverride = this.postHog.appLanguage;
            if (appLanguageOverride != null) {
                props.put("$app_language", appLanguageOverride);
            }

            // Feature flags
            AnalyticsConfig config3 = this.postHog.config;
            if (config3 != null) {
                if (config3.sendFeatureFlags) {
                    RemoteConfig remoteConfig = this.postHog.remoteConfig();
                    if (remoteConfig != null) {
                        Map featureFlags = RemoteConfig.getFeatureFlags(remoteConfig);
                        if (featureFlags != null && !featureFlags.isEmpty()) {
                            ArrayList activeFeatureFlags = new ArrayList();
                            for (Map.Entry flag : (Set<Map.Entry>) featureFlags.entrySet()) {
                                // Every flag is copied as $feature/<key>, but only values other
                                // than false and "" count as active. For example, {a:true,
                                // b:false, c:"x"} gives three $feature keys and
                                // $active_feature_flags [a, c].
                                props.put("$feature/" + ((String) flag.getKey()), flag.getValue());
                                if (!ObjectUtils.equals(flag.getValue(), Boolean.FALSE) && !ObjectUtils.equals(flag.getValue(), "")) {
                                    activeFeatureFlags.add(flag.getKey());
                                }
                            }

                            props.put("$active_feature_flags", activeFeatureFlags);
                        }
                    }
                }
            }

            String screenName = this.postHog.screenName;
            if (screenName != null && screenName.length() != 0) {
                props.put("$screen_name", screenName);
            }

            // $is_identified is always written when system props are included, even when it is
            // false.
            props.put("$is_identified", Boolean.valueOf(this.postHog.isIdentified()));
        }

        // Session/window ids
        boolean isReplayEnabled = this.postHog.isReplayEnabled();
        // The caller's $session_id wins only when it is a non-blank string; otherwise the current
        // SessionManager id is used, and if neither exists no session id is added.
        Object sessionIdValue = properties != null ? properties.get("$session_id") : null;
        String sessionId = sessionIdValue instanceof String ? (String) sessionIdValue : null;
        if (sessionId == null || StringUtils.isBlank(sessionId)) {
            UUID newSessionId = SessionManager.getSessionId();
            sessionId = newSessionId != null ? newSessionId.toString() : null;
        }

        if (sessionId != null) {
            props.put("$session_id", sessionId);
            // The session id doubles as $window_id only when system props are skipped and replay
            // is enabled.
            if (skipSystemProps && isReplayEnabled) {
                props.put("$window_id", sessionId);
            }
        }

        if (!skipSystemProps) {
            Map sdkDebugProps = new LinkedHashMap();

            long sessionStart;
            // The session start is read under the session lock, so a session rotating on another
            // thread cannot be read halfway through.
            synchronized (SessionManager.LOCK) {
                sessionStart = SessionManager.sessionStartMillis;
            }
            // Events older than the session start get no replay or debug properties
            if (timestamp == null || sessionStart <= 0L || timestamp.getTime() >= sessionStart) {
                PostHogSessionReplayHandler sessionReplay = this.postHog.sessionReplayHandler;
                boolean sessionReplayIsDisabled;
                // The replay decision goes in order: no handler means disabled, an active handler
                // means enabled, an unconfigured replay means disabled, and otherwise the remote
                // config flag decides, with a missing remote config counting as enabled.
                if (sessionReplay == null) {
                    sessionReplayIsDisabled = true;
                } else if (sessionReplay.isActive()) {
                    sessionReplayIsDisabled = false;
                } else if (!this.postHog.sessionReplayConfigured) {
                    sessionReplayIsDisabled = true;
                } else {
                    RemoteConfig remoteConfig = this.postHog.remoteConfig();
                    sessionReplayIsDisabled = remoteConfig != null && remoteConfig.sessionReplayDisabled;
                }

                boolean shouldAddReplayPropsToEvent;
                if (sessionReplayIsDisabled) {
                    shouldAddReplayPropsToEvent = false;
                } else {
                    Set allowedKeys = ReplayAllowlist.allowedKeys;
                    // Events whose names do not start with $ never get the full replay props and
                    // receive only allowlisted keys.
                    if (!StringUtils.startsWith(eventName, "$", false)) {
                        shouldAddReplayPropsToEvent = false;
                    } else if (eventName.equals("$feature_flag_called") || eventName.equals("$snapshot")) {
                        shouldAddReplayPropsToEvent = false;
                    } else {
                        shouldAddReplayPropsToEvent = (Boolean) this.isReplayActive.invoke();
                    }
                }

                try {
                    Map replayProps;
                    // When replay is disabled, the props are just $recording_status=disabled,
                    // which reaches the event only if that key is on the allowlist.
                    if (sessionReplayIsDisabled) {
                        replayProps = MapUtils.mapOf(new Pair<>("$recording_status", "disabled"));
                    } else {
                        replayProps = (Map) replayPropsProvider.invoke();
                    }

                    // Events eligible for replay get every replay prop. Other events get only
                    // allowlisted keys with non-null values, in allowlist order.
                    if (shouldAddReplayPropsToEvent) {
                        sdkDebugProps.putAll(replayProps);
                    } else {
                        Iterable allowed = (Iterable) ReplayAllowlist.allowedKeys;
                        for (Object element : allowed) {
                            String key = (String) element;
                            Object value = replayProps.get(key);
                            if (value != null) {
                                sdkDebugProps.put(key, value);
                            }
                        }
                    }
                } catch (Throwable t) {
                    // A failure does not stop the event from being built; it is recorded as text
                    // cut to 500 characters. The second try block writes the same key, so a later
                    // failure replaces an earlier one.
                    sdkDebugProps.put("$sdk_debug_error_capturing_properties", StringUtils.truncate(500, t.toString()));
                }

                try {
                    if (shouldAddReplayPropsToEvent) {
                        Number sessionStartMillis = null;

                        resolveStart:
                        {
                            // When the event's session id differs from the current session, the
                            // start is read from the id itself. A version 7 UUID keeps Unix
                            // milliseconds in its top 48 bits, so shifting right by 16 drops the
                            // version and random bits. Ids that are not version 7 UUIDs leave the
                            // start unset.
                            if (sessionId != null) {
                                UUID currentSessionId = SessionManager.getSessionId();
                                String currentSessionIdStr = currentSessionId != null ? currentSessionId.toString() : null;
                                if (!sessionId.equals(currentSessionIdStr)) {
                                    // A v7 UUID carries its creation time in the top 48 bits
                                    try {
                                        UUID uuid = UUID.fromString(sessionId);
                                        if (uuid.version() == 7) {
                                            sessionStartMillis = Long.valueOf(uuid.getMostSignificantBits() >>> 16);
                                        }
                                    } catch (IllegalArgumentException ignored) {
                                        // not a UUID
                                    }
                                    // The break skips the fallback below, so an old session never
                                    // picks up the current session's start time.
                                    break resolveStart;
                                }
                            }

                            // For the current session the stored start is used, and it is omitted
                            // when it is zero or below.
                            sessionStartMillis = Long.valueOf(sessionStart);
                            if (sessionStart <= 0L) {
                                sessionStartMillis = null;
                            }
                        }

                        if (sessionStartMillis != null) {
                            sdkDebugProps.put("$sdk_debug_session_start", sessionStartMillis.longValue());
                        }
                    }

                    EventQueue q = this.postHog.queue;
                    if (q != null) {
                        // The queue size is only added when a queue exists and reports a count.
                        Number pendingCount = q.pendingCount();
                        if (pendingCount != null) {
                            sdkDebugProps.put("$sdk_debug_pending_queue_size", pendingCount.intValue());
                        }
                    }
                } catch (Throwable t) {
                    sdkDebugProps.put("$sdk_debug_error_capturing_properties", StringUtils.truncate(500, t.toString()));
                }
            }

            // Debug props go in before super properties, so a super property with the same key
            // overrides them.
            props.putAll(sdkDebugProps);

            // Merge super properties
            SuperPropertiesStore superProps = postHog.superProperties();
            // Super properties overwrite any system property with the same key.
            Map merged = superProps.getAll();
            if (!merged.isEmpty()) {
                props.putAll(merged);
            }

            if (processPersonProfile) {
                props.remove("$process_person_profile");
            }

            if (this.setProps != null) {
                props.put("$set", this.setProps);
            }

            if (this.setOnceProps != null) {
                props.put("$set_once", this.setOnceProps);
            }

            if (!skipGroups) {
                // Groups come from the "groups" super property and are copied, so $groups is only
                // added when at least one group is stored.
                Object storedGroupsValue = this.postHog.superProperties().get("groups", null);
                Map storedGroups = storedGroupsValue instanceof Map ? (Map) storedGroupsValue : null;
                LinkedHashMap groupsCopy = new LinkedHashMap();
                if (storedGroups != null) {
                    groupsCopy.putAll(storedGroups);
                }

                Map groupsToAdd = groupsCopy.isEmpty() ? null : (Map) groupsCopy;
                if (groupsToAdd != null) {
                    props.put("$groups", groupsToAdd);
                }
            }
        }


        // Determine existing groups (after potential merge)
        Object groupsValue = props.get("$groups");
        // Groups are captured before the caller's properties are merged, so the nested merge below
        // starts from the stored groups and not from the caller's $groups.
        final Map groups = groupsValue instanceof Map ? (Map) groupsValue : null;

        if (this.properties != null) {
            // The caller's properties overwrite everything built so far, including whole $set,
            // $set_once and $groups maps.
            props.putAll(this.properties);
        }

        if (!this.skipSystemProps) {
            // Merge $set, $set_once and $groups from the given properties
            for (Pair destination : (List<Pair>) CollectionUtils.listOf(new Pair[]{new Pair("$set", this.setProps), new Pair("$set_once", this.setOnceProps), new Pair("$groups", null)})) {
                String key = (String) destination.component1();
                Map defaultProps = (Map) destination.component2();

                Object overrideValue = this.properties != null ? this.properties.get(key) : null;
                final Map givenProps = overrideValue instanceof Map ? (Map) overrideValue : null;
                if (givenProps != null) {
                    AbstractMap updatedProps = new LinkedHashMap();
                    if (ObjectUtils.equals(key, "$groups") && groups != null) {
                        updatedProps.putAll(groups);
                    }

                    if (defaultProps != null || !updatedProps.isEmpty()) {
                        updatedProps.putAll(givenProps);
                        if (defaultProps != null) {
                            updatedProps.putAll(defaultProps);
                        }

                        props.put(key, updatedProps);
                    }
                }
            }

            AnalyticsConfig config4 = this.postHog.config;
            if (config4 != null) {
                // Geo-IP is only flagged off when the config asks for it; otherwise the key is
                // absent and not false.
                if (config4.disableGeoIp) {
                    props.put("$geoip_disable", Boolean.TRUE);
                }
            }
        }

        Object distinctIdValue = props.get("distinct_id");
        final String propsDistinctId = distinctIdValue instanceof String ? (String) distinctIdValue : null;
        // Only in skip mode with replay enabled is the builder's distinctId filled in, and only
        // when the props lack a non-blank distinct_id.
        if (this.skipSystemProps && isReplayEnabled && (propsDistinctId == null || StringUtils.isBlank(propsDistinctId))) {
            props.put("distinct_id", this.distinctId);
        }

        AnalyticsConfig config5 = this.postHog.config;
        if (config5 != null) {
            DeviceInfoProvider di = config5.deviceInfo;
            if (di != null) {
                Map library = (Map) di.sdkInfo.getValue();
                if (library != null) {
                    Object sdkNameValue = library.get("$lib");
                    String sdkName = sdkNameValue instanceof String ? (String) sdkNameValue : null;
                    // The SDK info is used only when its $lib is a non-empty string; an empty
                    // $lib_version is treated as absent.
                    if (sdkName != null && sdkName.length() > 0) {
                        Object sdkVersionValue = library.get("$lib_version");
                        String sdkVersion = sdkVersionValue instanceof String ? (String) sdkVersionValue : null;
                        if (sdkVersion == null || sdkVersion.length() <= 0) {
                            sdkVersion = null;
                        }

                        Object distValue = props.get("$lib");
                        String dist = distValue instanceof String ? (String) distValue : null;
                        if (dist == null || dist.length() <= 0) {
                            dist = null;
                        }

                        Object distVersionValue = props.get("$lib_version");
                        String distVersion = distVersionValue instanceof String ? (String) distVersionValue : null;
                        if (distVersion == null || distVersion.length() <= 0) {
                            distVersion = null;
                        }

                        // With no $lib in the props, the SDK name is used and $lib_version follows
                        // the SDK, and a leftover version is removed when the SDK has none. When
                        // $lib names the same SDK without a version, the SDK version is added. A
                        // different $lib keeps its own version untouched.
                        if (dist == null) {
                            props.put("$lib", sdkName);
                            if (sdkVersion != null) {
                                props.put("$lib_version", sdkVersion);
                            } else {
                                props.remove("$lib_version");
                            }
                        } else if (dist.equals(sdkName) && distVersion == null && sdkVersion != null) {
                            props.put("$lib_version", sdkVersion);
                        }
                    }
                }
            }
        }

        // The map is a LinkedHashMap, so keys keep the order in which they were first inserted.
        return props;
    }
}
