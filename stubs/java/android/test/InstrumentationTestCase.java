// Stand-in for android.test.InstrumentationTestCase, which android-all lacks: a plain JUnit 3 case.
package android.test;

public class InstrumentationTestCase extends junit.framework.TestCase {
}
