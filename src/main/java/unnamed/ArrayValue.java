/*
 * Turns an array of annotation argument values into a list of typed value wrappers, one per
 * element. Each element is classified by its runtime class, and nested arrays become nested
 * ArrayValue instances.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

public final class ArrayValue extends ArgumentValue {
    public final Object[] values;

    public ArrayValue(ArgumentName name, Object[] values) {
        super(name);
        this.values = values;
    }

    /**
     * The result keeps the source order and has the same size as the array. Each wrapper is
     * created without a name.
     */
    public final ArrayList wrapValues() {
        Object[] values = this.values;
        ArrayList result = new ArrayList<>(values.length);
        for (int index = 0; index < values.length; ++index) {
            Object element = values[index];
            // A null element fails here, before any classification happens.
            element.getClass();
            Class elementClass = element.getClass();
            List primitiveTypes = ReflectClassHelpers.primitiveTypes;
            // The checks run in order. Enums come first, then annotations, object arrays and class
            // literals, and anything else becomes a PlainValue. A primitive array such as int[] is
            // not an Object[], so it ends up as a PlainValue.
            result.add(Enum.class.isAssignableFrom(elementClass) ? new EnumValue(null, (Enum) element)
                    : element instanceof Annotation ? new AnnotationValue(null, (Annotation) element)
                    : element instanceof Object[] ? new ArrayValue(null, (Object[]) element)
                    : element instanceof Class ? new ClassLiteralValue(null, (Class) element)
                    : new PlainValue(null, element));
        }
        return result;
    }
}
