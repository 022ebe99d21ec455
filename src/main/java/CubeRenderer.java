/*
 * Renders a set of points with fixed-point integer math. buildRotation fills a 3x3 matrix from the
 * shared trig tables, rotateVertices applies it to srcX/Y/Z to fill viewX/Y/Z, projectVertices
 * divides by depth to get screen coordinates, and fillQuad draws faces as pairs of triangles. Each
 * frame must make these calls in that order, because projection overwrites the view arrays.
 */
import javax.microedition.lcdui.Graphics;

final class CubeRenderer
{
	/**
	 * Every loop uses vertexCount as its bound, so each array is sized to it here.
	 */
	public CubeRenderer(int vertexCount)
	{
		this.vertexCount = vertexCount;
		 srcX = new int[vertexCount];
		 srcY = new int[vertexCount];
		 srcZ = new int[vertexCount];
		viewX = new int[vertexCount];
		viewY = new int[vertexCount];
		viewZ = new int[vertexCount];
		screenX = new int[vertexCount];
		screenY = new int[vertexCount];
	}

	final void buildRotation(int _x, int yawIndex, int _y)
	{
		// the trig tables hold 1024 entries
		int yaw = yawIndex & 0x3ff;
		// Each factor is halved before multiplying so the product stays in int range, and the
		// shift by 14 then matches a full product shifted by 16.
		m00 = ((TrigTable.cosine[yaw]>>1)*(TrigTable.cosine[0]>>1))>>14;
		m01 = ((TrigTable.cosine[yaw]>>1)*(TrigTable.sine[0]>>1))>>14;
		m02 = -TrigTable.sine[yaw];
		m10 = ((TrigTable.sine[0]>>1)*(TrigTable.sine[yaw]>>1))>>14;
		// Chaining a third table value repeats the halve, multiply and shift step, giving
		// m10*cos>>16.
		m10 = ((m10>>1)*(TrigTable.cosine[0]>>1))>>14;
		m10 = m10 - (((TrigTable.cosine[0]>>1)*(TrigTable.sine[0]>>1))>>14);
		m11 = ((TrigTable.sine[0]>>1)*(TrigTable.sine[yaw]>>1))>>14;
		m11 = ((m11>>1)*(TrigTable.sine[0]>>1))>>14;
		m11 = m11 + (((TrigTable.cosine[0]>>1)*(TrigTable.cosine[0]>>1))>>14);
		m12 = ((TrigTable.sine[0]>>1)*(TrigTable.cosine[yaw]>>1))>>14;
		m20 = ((TrigTable.cosine[0]>>1)*(TrigTable.sine[yaw]>>1))>>14;
		m20 = ((m20>>1)*(TrigTable.cosine[0]>>1))>>14;
		m20 = m20 + (((TrigTable.sine[0]>>1)*(TrigTable.sine[0]>>1))>>14);
		m21 = ((TrigTable.cosine[0]>>1)*(TrigTable.sine[yaw]>>1))>>14;
		m21 = ((m21>>1)*(TrigTable.sine[0]>>1))>>14;
		m21 = m21 - (((TrigTable.sine[0]>>1)*(TrigTable.cosine[0]>>1))>>14);
		m22 = ((TrigTable.cosine[0]>>1)*(TrigTable.cosine[yaw]>>1))>>14;
	}

	final void rotateVertices()
	{
		for(int i = 0; i < vertexCount; i++)
		{
			int x = srcX[i], y = srcY[i], z = srcZ[i];
			// Coordinates drop 8 bits before multiplying so the sum of three products does not
			// overflow, then 8 more bits are dropped.
			viewX[i] = ((x>>8) * m00 + (y>>8) * m01 + (z>>8) * m02)>>8;
			viewY[i] = ((x>>8) * m10 + (y>>8) * m11 + (z>>8) * m12)>>8;
			viewZ[i] = ((x>>8) * m20 + (y>>8) * m21 + (z>>8) * m22)>>8;
		}
	}

	final void projectVertices(int xOff, int yOff, int xScale, int yScale)
	{
		for(int i = 0; i < vertexCount; i++)
		{
			int zScaled;
			// Depth enlarges the divisor from 7000. For viewX 70000, viewZ 0 and xScale 256:
			// 70000*256/7000 = 2560, and 2560>>8 = 10. zScaled is reused for Y.
			screenX[i] = ((viewX[i] * xScale/(7000+(zScaled = ((viewZ[i] * 250)>>16)))) >> 8);
			screenY[i] = ((viewY[i] * yScale/(7000+zScaled)) >> 8);
			// This replaces the view arrays with reduced copies of the results, so rotateVertices
			// must run again before the next projection.
			viewX[i] = screenX[i]>>4;
			viewY[i] = screenY[i]>>4;
			viewZ[i] >>= 16;
		}
	}

	/**
	 * Splits quad i,j,k,l along the i–k diagonal into two triangles, so the vertices should be
	 * given in order around the face.
	 */
	final void fillQuad(Graphics g, int xOff, int yOff, int i, int j, int k, int l)
	{
		g.fillTriangle(xOff+screenX[i], yOff+screenY[i],
				xOff+screenX[j], yOff+screenY[j],
				xOff+screenX[k], yOff+screenY[k]);
		g.fillTriangle(xOff+screenX[k], yOff+screenY[k],
				xOff+screenX[l], yOff+screenY[l],
				xOff+screenX[i], yOff+screenY[i]);
	}


	private int vertexCount;
	private int m00, m01, m02;
	private int m10, m11, m12;
	private int m20, m21, m22;
	/**
	 * Model coordinates set by the caller, which rotateVertices reads without changing.
	 */
	int[] srcX, srcY, srcZ;
	int[] viewX, viewY, viewZ;
	private int[] screenX, screenY;
}
