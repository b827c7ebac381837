package app.printer.settings;

/**
 * Maps function codes to protocol-specific values: firstFunction gives 0 for both 2 and 3.
 * secondFunction gives 3 for 2 and 2 for 3, and any other code throws.
 */
public final class FunctionMapper {

    static int firstFunction(int function) {
        switch (function) {
            case 2:
            case 3:
                return 0;
        }
        throw new IllegalArgumentException("unknown function");
    }

    static int secondFunction(int function) {
        switch (function) {
            case 2:
                return 3;
            case 3:
                return 2;
        }
        throw new IllegalArgumentException("unknown function");
    }
}
