/*
 * Checks CubeRenderer's vertex steps: a point goes into srcX/srcY/srcZ, buildRotation then
 * rotateVertices fill viewX/viewY/viewZ, and projectVertices works on those rotated values.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class CubeRendererTest {

    @Test
    public void yawTurnsAboutTheVerticalAxis() {
        CubeRenderer r = new CubeRenderer(1);
        r.srcX[0] = 256000;
        r.srcY[0] = 512000;
        r.srcZ[0] = -768000;
        // Each row is yaw, then expected x, y and z. Yaw 256 gives x' = -z and z' = x, yaw -256
        // gives the opposite quarter turn, and y never changes.
        int[][] expected = {
            {0, 256000, 512000, -768000},
            {256, 768000, 512000, 256000},
            {-256, -768000, 512000, -256000},
        };
        for (int[] e : expected) {
            r.buildRotation(0, e[0], 0);
            r.rotateVertices();
            assertEquals("x at yaw " + e[0], e[1], r.viewX[0]);
            assertEquals("y at yaw " + e[0], e[2], r.viewY[0]);
            assertEquals("z at yaw " + e[0], e[3], r.viewZ[0]);
        }
    }

    @Test
    public void nearerFaceProjectsLarger() {
        CubeRenderer r = new CubeRenderer(2);
        r.srcX[0] = r.srcX[1] = 451000;
        r.srcY[0] = r.srcY[1] = 451000;
        r.srcZ[0] = -450000;
        r.srcZ[1] = 450000;
        r.buildRotation(0, 0, 0);
        r.rotateVertices();
        r.projectVertices(250, 7000, 4096, 4096);
        assertTrue(r.viewX[0] > r.viewX[1]);
        assertTrue(r.viewY[0] > r.viewY[1]);
        assertTrue(r.viewX[1] > 0);
    }
}
