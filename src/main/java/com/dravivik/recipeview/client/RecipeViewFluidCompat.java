package com.dravivik.recipeview.client;

import java.lang.reflect.Method;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Recognises fluid stacks from optional mods by reflection, so none of them is a hard dependency:
 * any class named FluidStack with isEmpty(), getAmount() in droplets and getDisplayName(); the
 * still texture and tint are used when present.
 */
final class RecipeViewFluidCompat {
    private static final long DROPLETS_PER_MILLIBUCKET = 81;
    private static final int OPAQUE_WHITE = 0xFFFFFFFF;

    /** Accessors per class, looked up once; null for classes that are not fluid stacks. */
    private static final ClassValue<Accessors> ACCESSORS = new ClassValue<>() {
        @Override
        protected Accessors computeValue(Class<?> type) {
            return Accessors.of(type);
        }
    };

    private RecipeViewFluidCompat() {
    }

    /** amount is in millibuckets; texture may be null (no sprite); tint is ARGB. */
    record Display(Component name, long amount, Identifier texture, int tint) {
    }

    /** Null for anything but a non-empty fluid stack. Never throws. */
    static Display display(Object value) {
        if (value == null) return null;
        try {
            Accessors accessors = ACCESSORS.get(value.getClass());
            return accessors == null ? null : accessors.display(value);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            return null;
        }
    }

    private record Accessors(Method isEmpty, Method getAmount, Method getDisplayName,
                             Method getStillTexture, Method getTint) {
        static Accessors of(Class<?> type) {
            if (!"FluidStack".equals(type.getSimpleName())) return null;
            Method isEmpty = method(type, "isEmpty");
            Method getAmount = method(type, "getAmount");
            Method getDisplayName = method(type, "getDisplayName");
            if (isEmpty == null || getAmount == null || getDisplayName == null) return null;
            return new Accessors(isEmpty, getAmount, getDisplayName,
                    method(type, "getStillTexture"), method(type, "getTint"));
        }

        Display display(Object stack) throws ReflectiveOperationException {
            if (!Boolean.FALSE.equals(isEmpty.invoke(stack))) return null;
            if (!(getAmount.invoke(stack) instanceof Number droplets)) return null;
            if (!(getDisplayName.invoke(stack) instanceof Component name)) return null;
            Object texture = getStillTexture == null ? null : getStillTexture.invoke(stack);
            Object tint = getTint == null ? null : getTint.invoke(stack);
            return new Display(name, droplets.longValue() / DROPLETS_PER_MILLIBUCKET,
                    texture instanceof Identifier identifier ? identifier : null,
                    tint instanceof Number number ? number.intValue() : OPAQUE_WHITE);
        }

        /** A public no-argument method, or null. */
        private static Method method(Class<?> type, String name) {
            try {
                Method method = type.getMethod(name);
                if (method.getParameterCount() != 0 || !method.trySetAccessible()) return null;
                return method;
            } catch (ReflectiveOperationException | RuntimeException exception) {
                return null;
            }
        }
    }
}
