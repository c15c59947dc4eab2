package org.tensorflow.lite;

import java.nio.ByteBuffer;

/**
 * STAND-IN for TensorFlow Lite's Interpreter, whose served package holds only Android native code
 * that cannot load here. It is no inference engine and ignores the model bytes: run() fills every
 * output value with the mean of the input values, moved from the inputs' scale of -1..1 onto
 * 0..1. Results computed through it (the analyser's step lengths) are therefore not those of the
 * real models.
 */
public final class Interpreter {

    public Interpreter(ByteBuffer model) {
    }

    public void run(Object input, Object output) {
        double[] sum = new double[2];
        visit(input, sum, null);
        visit(output, null, sum[1] == 0 ? 0.5f : (float) ((1 + sum[0] / sum[1]) / 2));
    }

    /**
     * Adds up the floats of a nested float array (sum != null), or sets them all to value.
     */
    private static void visit(Object array, double[] sum, Float value) {
        // Buffers and other types are skipped; TensorFlow Lite also reads and fills ByteBuffers.
        if (array instanceof float[]) {
            float[] values = (float[]) array;
            for (int i = 0; i < values.length; i++) {
                if (sum != null) {
                    sum[0] += values[i];
                    sum[1]++;
                } else {
                    values[i] = value;
                }
            }
        } else if (array instanceof Object[]) {
            for (Object element : (Object[]) array) {
                visit(element, sum, value);
            }
        }
    }
}
