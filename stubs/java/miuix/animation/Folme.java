/*
 * Stand-in for the vendor's Folme UI animation library (miuix.animation): the members this app
 * calls. Nothing is animated: state and value targets are applied at once,
 * and the listeners' onComplete runs on the main thread afterwards, as at the end of a real
 * transition. Touch and hover feedback are no-ops.
 */
package miuix.animation;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import miuix.animation.base.AnimConfig;
import miuix.animation.listener.TransitionListener;
import miuix.animation.property.ViewProperty;

public class Folme {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static IFolme useAt(View... views) {
        return new IFolme(views);
    }

    public static IStateStyle useValue(Object... targets) {
        return new IStateStyle(targets);
    }

    /** Runs each listener's onComplete on the main thread once the end values are applied. */
    static void complete(Object target, AnimConfig... configs) {
        for (AnimConfig config : configs) {
            if (config == null) {
                continue;
            }
            for (TransitionListener listener : config.listeners) {
                MAIN.post(() -> listener.onComplete(target));
            }
        }
    }

    public static class IFolme {
        private final View[] views;

        IFolme(View[] views) {
            this.views = views;
        }

        public ITouchStyle touch() {
            return new ITouchStyle();
        }

        public IHoverStyle hover() {
            return new HoverStyle();
        }

        public IStateStyle state() {
            return new IStateStyle((Object[]) views);
        }
    }

    public static class ITouchStyle {
        public void handleTouchOf(View view, AnimConfig... configs) {
        }
    }

    static class HoverStyle implements IHoverStyle {
        HoverEffect effect = HoverEffect.NORMAL;

        @Override
        public IHoverStyle setEffect(HoverEffect effect) {
            this.effect = effect;
            return this;
        }

        @Override
        public void handleHoverOf(View view, AnimConfig... configs) {
        }

        @Override
        public void hoverExit(AnimConfig... configs) {
        }
    }

    /**
     * Collects end values with add and applies them in to: ViewProperty values on views, and named
     * int or float values through the target's setter (for "x", setX).
     */
    public static class IStateStyle {
        private final Object[] targets;
        private final Map<ViewProperty, Float> values = new LinkedHashMap<>();

        IStateStyle(Object[] targets) {
            this.targets = targets;
        }

        public IStateStyle add(ViewProperty property, float value) {
            values.put(property, value);
            return this;
        }

        public IStateStyle to(AnimConfig... configs) {
            for (Object target : targets) {
                if (target instanceof View) {
                    values.forEach((property, value) -> property.setValue((View) target, value));
                }
                complete(target, configs);
            }
            return this;
        }

        /** Takes name/value pairs, optionally followed by AnimConfig objects. */
        public IStateStyle to(Object... propertyAndValues) {
            java.util.List<AnimConfig> configs = new java.util.ArrayList<>();
            for (Object target : targets) {
                for (int i = 0; i < propertyAndValues.length; i++) {
                    Object item = propertyAndValues[i];
                    if (item instanceof AnimConfig) {
                        configs.add((AnimConfig) item);
                    } else if (item instanceof String && i + 1 < propertyAndValues.length) {
                        setNamed(target, (String) item, propertyAndValues[++i]);
                    }
                }
                complete(target, configs.toArray(new AnimConfig[0]));
                configs.clear();
            }
            return this;
        }

        private static void setNamed(Object target, String name, Object value) {
            String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
            for (Method method : target.getClass().getMethods()) {
                if (!method.getName().equals(setter) || method.getParameterCount() != 1) {
                    continue;
                }
                Class<?> type = method.getParameterTypes()[0];
                Number number = (Number) value;
                try {
                    if (type == int.class) {
                        method.invoke(target, number.intValue());
                    } else if (type == float.class) {
                        method.invoke(target, number.floatValue());
                    } else {
                        continue;
                    }
                    return;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
