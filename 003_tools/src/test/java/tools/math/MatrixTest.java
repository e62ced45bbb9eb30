/*
 * Checks Matrix arithmetic, solving and storage: add and transpose return new matrices and leave
 * the operand unchanged, solve handles both a vector and a matrix right-hand side, and a matrix
 * survives Java serialization as well as its own serialize and deserialize pair.
 */
package tools.math;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class MatrixTest {

	@Test
	public void addAndTransposeReturnNewMatrices() {
		Matrix a = new Matrix(new double[][] {{1, 2, 3}, {4, 5, 6}});
		Matrix b = new Matrix(new double[][] {{10, 20, 30}, {40, 50, 60}});
		assertEquals("[11.0,22.0,33.0;44.0,55.0,66.0]", a.add(b).toString());
		Matrix t = a.transpose();
		assertEquals("[1.0,4.0;2.0,5.0;3.0,6.0]", t.toString());
		// a is printed again after transpose to show it was not changed in place.
		assertEquals("[1.0,2.0,3.0;4.0,5.0,6.0]", a.toString());
	}

	@Test
	public void solveAndDeterminant() {
		Matrix a = new Matrix(new double[][] {{1, 0, -1}, {0, 7, 0}, {1, 0, 1}});
		// Expanding along the middle row: 7 * (1*1 - (-1)*1) = 7 * 2 = 14.
		assertEquals(14, a.determinant(), 1e-12);
		// a * (1,2,3) = (-2,14,4)
		Vector x = a.solve(new Vector(new double[] {-2, 14, 4}));
		assertArrayEquals(new double[] {1, 2, 3}, x.getData(), 1e-12);
		// a * X = a has X equal to the identity, as a is non-singular with determinant 14.
		Matrix id = a.solve(a);
		assertArrayEquals(new Matrix(new double[][] {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}}).getData(), id.getData(), 1e-12);
	}

	@Test
	public void savedMatrixIsRestored() throws Exception {
		Matrix a = new Matrix(new double[][] {{1.5, -2}, {3, 4e-9}, {5, 6}});
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(a);
		}
		Object back = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		// back is a distinct object, so equals must compare contents.
		assertEquals(a, back);
		assertEquals(a, Matrix.deserialize(a.serialize()));
	}
}
