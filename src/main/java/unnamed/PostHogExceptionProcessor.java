/*
 * Filters and rewrites PostHog $exception events before they are sent. The kind value picks one
 * behaviour. Kind 0 rebuilds the properties from allow-listed, pattern-checked values. Kind 1
 * drops a JavascriptException event whose message was already recorded elsewhere. Kind 2 applies
 * pending property overrides. Any other kind runs every processor in
 * ExceptionProcessors.processors in order. A null result means the event is dropped, and any
 * processor in the chain can stop it. Kinds 0 and 2 mutate the event's property map in place. Kind
 * 1 reads and clears the shared reportedMessages list under a lock.
 */
package unnamed;

import com.facebook.react.common.JavascriptException;
import com.posthog.PostHogEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.text.Regex;

public final class PostHogExceptionProcessor {
    /**
     * Kind 0 sanitizes, 1 drops duplicate JavaScript errors, 2 applies overrides, and any other
     * value chains the registered processors.
     */
    public final int kind;

    public PostHogExceptionProcessor(int kind) {
        this.kind = kind;
    }

    /**
     * Returns the event to keep, which may be the same object with changed properties, or null to
     * drop it.
     */
    public final PostHogEvent processEvent(PostHogEvent event) {
        PostHogEvent current = event;
        switch (this.kind) {
            case 0: {
                // Rebuilds an $exception event from allow-listed properties only.
                Map<String, Object> properties = event.getProperties();
                // With no property map, kind 0 returns null, so the event is dropped.
                if (properties != null) {
                    Set allowedTypes = ExceptionSanitizer.allowedTypes;
                    String name = event.getEvent();
                    name.getClass();
                    Map sanitized;
                    // Kind 0 only rebuilds $exception events. Every other event name leaves
                    // sanitized null and reaches the final return null, so non-exception events
                    // are dropped by this kind.
                    if (!name.equals("$exception")) {
                        sanitized = null;
                    } else {
                        sanitized = new LinkedHashMap<>();
                        for (Map.Entry<String, Object> entry : properties.entrySet()) {
                            String key = entry.getKey();
                            Object value = entry.getValue();
                            // Top-level keys are copied only when they are on the allow list and
                            // their value is non-null. Every other key is lost once the map is
                            // replaced.
                            if (ExceptionSanitizer.allowedPropertyKeys.contains(key) && value != null) {
                                sanitized.put(key, value);
                            }
                        }

                        Object rawList = properties.get("$exception_list");
                        Iterable exceptions = rawList instanceof List ? (List) rawList : null;
                        Object sanitizedList;
                        // $exception_list is always written. A missing or non-list value becomes
                        // an empty list, so consumers can rely on the key being present.
                        if (exceptions != null) {
                            ArrayList result = new ArrayList<>(CollectionSizes.sizeOrDefault(exceptions, 10));
                            sanitizedList = result;
                            for (Object item : exceptions) {
                                Map exception = item instanceof Map ? (Map) item : null;
                                // A non-map entry is treated as an empty map. It still produces an
                                // exception with type and value "Error" instead of being skipped,
                                // so the list keeps one entry per input item.
                                if (exception == null) {
                                    exception = Collections.EMPTY_MAP;
                                }

                                Object rawMechanism = exception.get("mechanism");
                                Map mechanism = rawMechanism instanceof Map ? (Map) rawMechanism : null;
                                Map sanitizedException;
                                // An exception whose mechanism has synthetic set to Boolean.TRUE
                                // reports type and value as the fixed string "Object". Its
                                // original type and value are never read.
                                if (mechanism != null ? ObjectUtils.areEqual(mechanism.get("synthetic"), Boolean.TRUE) : false) {
                                    sanitizedException = MapUtils.mapOf(new Pair<>("type", "Object"), new Pair<>("value", "Object"));
                                } else {
                                    Object rawType = exception.get("type");
                                    String type = rawType instanceof String ? (String) rawType : null;
                                    String safeType;
                                    if (type != null) {
                                        // A type that matches the pattern is kept as is. Otherwise
                                        // the text before the first ':' is trimmed of spaces and
                                        // tabs and looked up in spacedTypeNames. For example,
                                        // "Some Error: bad input" becomes "Some Error" and, if
                                        // that is listed, "Some_Error". Anything else falls back
                                        // to "Error".
                                        if (ExceptionSanitizer.typePattern.matches(type)) {
                                            safeType = type;
                                        } else {
                                            String trimmed = StringUtils.trimChars(StringUtils.substringBefore(type, ':'), ' ', '\t');
                                            if (ExceptionSanitizer.spacedTypeNames.contains(trimmed)) {
                                                safeType = StringUtils.replaceChar(trimmed, ' ', '_');
                                            } else {
                                                safeType = "Error";
                                            }
                                        }
                                    } else {
                                        safeType = "Error";
                                    }

                                    Object rawValue = exception.get("value");
                                    String value = rawValue instanceof String ? (String) rawValue : null;
                                    // The raw value survives in three cases. The first is an
                                    // unchanged, allowed type. The second is a raw type of "Error"
                                    // with a value matching errorValuePattern. The third is any
                                    // value matching valuePattern. In every case a non-string or
                                    // missing value is never kept.
                                    boolean keepValue = value != null && (ObjectUtils.areEqual(type, safeType) && ExceptionSanitizer.allowedTypes.contains(safeType)
                                            || ObjectUtils.areEqual(type, "Error") && ExceptionSanitizer.errorValuePattern.matches(value)
                                            || ExceptionSanitizer.valuePattern.matches(value));
                                    Pair typePair = new Pair<>("type", safeType);
                                    // Without a trusted value the type name is reported as the value.
                                    String safeValue = safeType;
                                    if (keepValue) {
                                        safeValue = value;
                                    }
                                    sanitizedException = MapUtils.mapOf(typePair, new Pair<>("value", safeValue));
                                }

                                // Extra exception fields are copied only when sanitizeValue
                                // returns non-null for them. This adds entries to the map built by
                                // mapOf.
                                for (String field : (List<String>) ExceptionSanitizer.exceptionFields) {
                                    Serializable fieldValue = ExceptionSanitizer.sanitizeValue(exception.get(field));
                                    if (fieldValue != null) {
                                        sanitizedException.put(field, fieldValue);
                                    }
                                }

                                // The mechanism map is written whenever the input had a map there,
                                // even if no listed field survives, so an empty mechanism map is
                                // possible.
                                if (mechanism != null) {
                                    Map sanitizedMechanism = new LinkedHashMap<>();
                                    for (String field : (List<String>) ExceptionSanitizer.mechanismFields) {
                                        Serializable fieldValue = ExceptionSanitizer.sanitizeValue(mechanism.get(field));
                                        if (fieldValue != null) {
                                            sanitizedMechanism.put(field, fieldValue);
                                        }
                                    }
                                    sanitizedException.put("mechanism", sanitizedMechanism);
                                }

                                Object rawStacktrace = exception.get("stacktrace");
                                Map stacktrace = rawStacktrace instanceof Map ? (Map) rawStacktrace : null;
                                Object rawFrames = stacktrace != null ? stacktrace.get("frames") : null;
                                Iterable frames = rawFrames instanceof List ? (List) rawFrames : null;
                                // A stacktrace is written only when the input has a map whose
                                // frames entry is a list. Otherwise the key is left out entirely.
                                if (stacktrace != null && frames != null) {
                                    ArrayList sanitizedFrames = new ArrayList<>();
                                    for (Object rawFrame : frames) {
                                        Regex filenamePattern = ExceptionSanitizer.filenamePattern;
                                        Map frame = rawFrame instanceof Map ? (Map) rawFrame : null;
                                        Map sanitizedFrame;
                                        frameCheck: {
                                            if (frame != null) {
                                                // With a filename key, the frame is dropped in two
                                                // cases. One is a filename that is not a string
                                                // matching filenamePattern. The other is a frame
                                                // where lineno is not a Number, the filename is not
                                                // in bareFilenames and instruction_addr is null at
                                                // the same time.
                                                if (frame.containsKey("filename")) {
                                                    Object rawFilename = frame.get("filename");
                                                    String filename = rawFilename instanceof String ? (String) rawFilename : null;
                                                    if (filename == null || !filenamePattern.matches(filename)
                                                            || !(frame.get("lineno") instanceof Number)
                                                            && !ExceptionSanitizer.bareFilenames.contains(filename)
                                                            && frame.get("instruction_addr") == null) {
                                                        sanitizedFrame = null;
                                                        break frameCheck;
                                                    }
                                                } else if (ExceptionSanitizer.sanitizeValue(frame.get("instruction_addr")) == null) {
                                                    sanitizedFrame = null;
                                                    break frameCheck;
                                                }

                                                // Numbers and booleans are copied as they are.
                                                // String fields are checked per field, and other
                                                // types are dropped. A frame that passed the checks
                                                // is kept even if none of its fields survive.
                                                sanitizedFrame = new LinkedHashMap<>();
                                                for (String field : (List<String>) ExceptionSanitizer.frameFields) {
                                                    Object fieldValue = frame.get(field);
                                                    Serializable safeValue;
                                                    if (fieldValue instanceof Number || fieldValue instanceof Boolean) {
                                                        safeValue = (Serializable) fieldValue;
                                                    } else if (fieldValue instanceof String) {
                                                        String text = (String) fieldValue;
                                                        switch (field) {
                                                            case "filename":
                                                            case "abs_path":
                                                                // A filename or abs_path that fails the pattern is
                                                                // dropped, not replaced.
                                                                safeValue = filenamePattern.matches(text) ? text : null;
                                                                break;
                                                            case "function":
                                                                // An unsafe function name becomes "?" rather than
                                                                // being dropped, so a kept frame with a string
                                                                // function always has a function entry.
                                                                safeValue = ExceptionSanitizer.functionPattern.matches(text) ? text : "?";
                                                                break;
                                                            default:
                                                                safeValue = ExceptionSanitizer.safeValuePattern.matches(text) ? text : null;
                                                                break;
                                                        }
                                                    } else {
                                                        safeValue = null;
                                                    }
                                                    if (safeValue != null) {
                                                        sanitizedFrame.put(field, safeValue);
                                                    }
                                                }
                                            } else {
                                                sanitizedFrame = null;
                                            }
                                        }
                                        if (sanitizedFrame != null) {
                                            sanitizedFrames.add(sanitizedFrame);
                                        }
                                    }

                                    // Frame order is preserved, and frames that were dropped leave
                                    // no placeholder.
                                    Map sanitizedStacktrace = MapUtils.mapOf(new Pair<>("frames", sanitizedFrames));
                                    Serializable stacktraceType = ExceptionSanitizer.sanitizeValue(stacktrace.get("type"));
                                    if (stacktraceType != null) {
                                        sanitizedStacktrace.put("type", stacktraceType);
                                    }
                                    sanitizedException.put("stacktrace", sanitizedStacktrace);
                                }

                                result.add(sanitizedException);
                            }
                        } else {
                            sanitizedList = Collections.EMPTY_LIST;
                        }
                        sanitized.put("$exception_list", sanitizedList);

                        Object rawLevel = properties.get("$exception_level");
                        String level = rawLevel instanceof String ? (String) rawLevel : null;
                        if (level != null) {
                            // The level is written only when it is in allowedLevels. Otherwise the
                            // key is omitted.
                            if (!ExceptionSanitizer.allowedLevels.contains(level)) {
                                level = null;
                            }
                            if (level != null) {
                                sanitized.put("$exception_level", level);
                            }
                        }

                        Object rawSource = properties.get("$exception_source");
                        String source = rawSource instanceof String ? (String) rawSource : null;
                        if (source != null) {
                            // The source is written only when it matches sourcePattern.
                            if (!ExceptionSanitizer.sourcePattern.matches(source)) {
                                source = null;
                            }
                            if (source != null) {
                                sanitized.put("$exception_source", source);
                            }
                        }

                        Object rawImages = properties.get("$debug_images");
                        Iterable images = rawImages instanceof List ? (List) rawImages : null;
                        // $debug_images is written only when the input holds a list. Entries that
                        // are not maps are skipped.
                        if (images != null) {
                            Set allowedTypesRef = ExceptionSanitizer.allowedTypes;
                            ArrayList sanitizedImages = new ArrayList<>();
                            for (Object rawImage : images) {
                                Map image = rawImage instanceof Map ? (Map) rawImage : null;
                                Map sanitizedImage;
                                if (image == null) {
                                    sanitizedImage = null;
                                } else {
                                    sanitizedImage = new LinkedHashMap<>();
                                    for (String field : (List<String>) ExceptionSanitizer.debugImageFields) {
                                        Object fieldValue = image.get(field);
                                        // For code_file, the path is split on '/' and the last
                                        // non-empty piece is kept. For example,
                                        // "/data/app/lib/libfoo.so" gives "libfoo.so", and "dir/"
                                        // gives "dir". If every piece is empty, the value passed
                                        // on is null.
                                        if (ObjectUtils.areEqual(field, "code_file") && fieldValue instanceof String) {
                                            // Only the last non-empty path segment is kept.
                                            List parts = StringUtils.split((CharSequence) fieldValue, new char[]{'/'}, 6);
                                            ListIterator iterator = parts.listIterator(parts.size());
                                            fieldValue = null;
                                            while (iterator.hasPrevious()) {
                                                Object part = iterator.previous();
                                                if (((String) part).length() > 0) {
                                                    fieldValue = part;
                                                    break;
                                                }
                                            }
                                        }
                                        Serializable safeValue = ExceptionSanitizer.sanitizeValue(fieldValue);
                                        if (safeValue != null) {
                                            sanitizedImage.put(field, safeValue);
                                        }
                                    }
                                    // An image with no surviving fields is dropped rather than
                                    // added as an empty map.
                                    if (sanitizedImage.isEmpty()) {
                                        sanitizedImage = null;
                                    }
                                }
                                if (sanitizedImage != null) {
                                    sanitizedImages.add(sanitizedImage);
                                }
                            }
                            sanitized.put("$debug_images", sanitizedImages);
                        }

                        // $geoip_disable is always set to true on every event this kind keeps.
                        sanitized.put("$geoip_disable", Boolean.TRUE);
                    }

                    // The rebuilt map replaces the original contents in place. The caller gets
                    // back the same event object with only the sanitized properties.
                    if (sanitized != null) {
                        properties.clear();
                        properties.putAll(sanitized);
                        return event;
                    }
                }

                return null;
            }
            case 1: {
                // Drops a JavascriptException event whose value starts with a recorded message.
                if (ObjectUtils.areEqual(event.getEvent(), "$exception")) {
                    Map<String, Object> properties = event.getProperties();
                    Object rawList = properties != null ? properties.get("$exception_list") : null;
                    Iterable exceptions = rawList instanceof List ? (List) rawList : null;
                    Map javascriptException = null;
                    // The search stops at the first exception whose type, prefixed by its module
                    // and a dot when the module is non-empty, equals the JavascriptException class
                    // name.
                    if (exceptions != null) {
                        for (Object item : exceptions) {
                            Map exception = item instanceof Map ? (Map) item : null;
                            if (exception == null) {
                                continue;
                            }
                            Object rawType = exception.get("type");
                            String type = rawType instanceof String ? (String) rawType : null;
                            if (type == null) {
                                continue;
                            }
                            Object rawModule = exception.get("module");
                            String module = rawModule instanceof String ? (String) rawModule : null;
                            // For example, module "com.facebook.react.common" and type
                            // "JavascriptException" combine into the fully qualified name.
                            if (module != null && module.length() != 0) {
                                type = StringUtils.concat(module, ".", type);
                            }
                            if (type.equals(JavascriptException.class.getName())) {
                                javascriptException = exception;
                                break;
                            }
                        }
                    }

                    // The recorded messages are copied and cleared under the list's own lock. Each
                    // recorded message is therefore compared against at most one matching event.
                    if (javascriptException != null) {
                        ArrayList recorded = ExceptionContext.reportedMessages;
                        List messages;
                        synchronized (recorded) {
                            messages = CollectionUtils.toList(recorded);
                            recorded.clear();
                        }

                        Object rawValue = javascriptException.get("value");
                        String value = rawValue instanceof String ? (String) rawValue : null;
                        // With no value or no recorded messages, the event passes through
                        // unchanged.
                        if (value != null && !messages.isEmpty()) {
                            for (String message : (List<String>) messages) {
                                // A match requires the value to start with the message. The prefix
                                // then counts when the message has at least 80 code points, when
                                // it is the whole value, or when the next character is ',' or a
                                // newline. The length check stops charAt from reading past the
                                // end. For example, message "Boom" drops "Boom, at x" but keeps
                                // "Boomer".
                                if (!StringUtils.startsWith(value, message, false) || message.codePointCount(0, message.length()) < 80
                                        && value.length() != message.length()
                                        && (value.charAt(message.length()) != ',' && value.charAt(message.length()) != '\n')) {
                                    continue;
                                }
                                return null;
                            }
                        }
                    }
                }

                // Kind 1 only drops events. It never changes one.
                return current;
            }
            case 2: {
                // Applies pending property overrides to an $exception event.
                Map overrides = (Map) ExceptionContext.pendingOverrides.get();
                // Nothing happens unless an override map is pending and the event is an
                // $exception.
                if (ObjectUtils.areEqual(event.getEvent(), "$exception") && overrides != null) {
                    for (String key : (List<String>) ExceptionContext.overrideKeys) {
                        // Only keys listed in overrideKeys are considered. An override key that is
                        // absent leaves the property untouched.
                        if (!overrides.containsKey(key)) {
                            continue;
                        }
                        Object value = overrides.get(key);
                        // A key present with a null value removes the property instead of setting
                        // it to null.
                        if (value == null) {
                            Map<String, Object> properties = event.getProperties();
                            if (properties != null) {
                                properties.remove(key);
                            }
                            continue;
                        }
                        Map<String, Object> properties = event.getProperties();
                        if (properties != null) {
                            properties.put(key, value);
                        }
                    }
                }

                // Kind 2 never drops an event.
                return event;
            }
            default: {
                // Runs every registered processor in turn; any of them may drop the event.
                Iterator iterator = ExceptionProcessors.processors.iterator();
                iterator.getClass();
                while (iterator.hasNext()) {
                    // Each processor receives the previous processor's output. The first null ends
                    // the chain and drops the event.
                    PostHogEvent next = ((PostHogExceptionProcessor) iterator.next()).processEvent(current);
                    if (next == null) {
                        return null;
                    }
                    // A replacement event that has no options inherits those of the event it
                    // replaced, so options carry forward along the chain.
                    if (next != current && next.getOptions() == null) {
                        next.setOptions(current.getOptions());
                    }
                    current = next;
                }

                // When the chain produced a different event that still has no options, the
                // original event's options are set to null.
                if (current != event && current.getOptions() == null) {
                    event.setOptions(null);
                }

                return current;
            }
        }
    }
}
