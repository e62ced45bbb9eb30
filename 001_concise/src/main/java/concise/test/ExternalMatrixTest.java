/*
 * Builds a 3×3 matrix and prints it and its determinant, which for these entries is 7·(1·1 −
 * (−1)·1) = 14. It then serializes the matrix and deserializes the string into an empty matrix to
 * print the copy.
 */
package concise.test;

import concise.core.DeserializationException;
import concise.external.values.ExternalMatrix;

public class ExternalMatrixTest {
    
    public static void main(String[] args) {
        try {
            ExternalMatrix m = new ExternalMatrix(new double[][]{{1,0,-1},{0,7,0},{1,0,1}});
            System.out.println(m);
            System.out.println(m.get().determinant());
            
            String sss = m.serialize();
            ExternalMatrix m2 = new ExternalMatrix();
            m2.deserialize(sss);
            System.out.println(m2);
        } catch (DeserializationException ex) {
            ex.printStackTrace();
        }
    }
}
