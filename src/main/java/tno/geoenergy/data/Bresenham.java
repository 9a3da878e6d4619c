package tno.geoenergy.data;

/**
 * Bresenham line rasterisation: marks every cell the line from (x1,y1) to (x2,y2) visits.
 */
public class Bresenham {

	/**
	 * Steps along x (x1 &lt;= x2, |dx| &gt;= |dy|); y moves by yinc.
	 */
	public static void bresX(int x1, int y1, int x2, int y2, int yinc, int idfill, int[][] idValues) {
		int dx = x2 - x1;
		int dy = Math.abs(y2 - y1);
		int err = 2 * dy - dx;
		int y = y1;
		for (int x = x1; x <= x2; x++) {
			idValues[x][y] = idfill;
			if (err > 0) {
				y += yinc;
				err -= 2 * dx;
			}
			err += 2 * dy;
		}
	}

	/**
	 * Steps along y (y1 &lt;= y2, |dy| &gt;= |dx|); x moves by xinc.
	 */
	public static void bresY(int x1, int y1, int x2, int y2, int xinc, int idfill, int[][] idValues) {
		int dy = y2 - y1;
		int dx = Math.abs(x2 - x1);
		int err = 2 * dx - dy;
		int x = x1;
		for (int y = y1; y <= y2; y++) {
			idValues[x][y] = idfill;
			if (err > 0) {
				x += xinc;
				err -= 2 * dy;
			}
			err += 2 * dx;
		}
	}
}
