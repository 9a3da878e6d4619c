/*
 * Writes lists of cells, each an array of corner points, as legacy ASCII VTK unstructured-grid
 * files with one scalar block per named property, and helps find and remove the smallest x and y.
 * Each cell gets its own run of points, so corners shared by cells are repeated. saveFloatProp and
 * save differ only in float versus integer values, and both append ".vtk" to the given name.
 */
package tno.geoenergy.data;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Vector3d;

public class VTKwriter {

	/**
	 * Returns {min x, min y} over all corners, seeded by the first corner of the first cell;
	 * corners (3,5) and (1,7) give {1,5}, and an empty list gives {0,0}.
	 */
	public static double[] getminXY(List<Vector3d[]> cells) {
		double minmax[] = new double[2];
		for (int i = 0; i < cells.size(); i++) {
			Vector3d[] vs = cells.get(i);
			for (int j = 0; j < vs.length; j++) {
				if ((i == 0) && (j == 0)) {
					minmax[0] = vs[j].x;
					minmax[1] = vs[j].y;
				} else {
					minmax[0] = Math.min(minmax[0], vs[j].x);
					minmax[1] = Math.min(minmax[1], vs[j].y);
				}
			}
		}
		return minmax;
	}

	/**
	 * Subtracts the offset from x and y of every corner in place, leaving z; passing getminXY's
	 * result moves the smallest x and y to 0.
	 */
	public static void shiftXY2origin(List<Vector3d[]> cells, double originx,
			double originy) {
		for (int i = 0; i < cells.size(); i++) {
			Vector3d[] vs = cells.get(i);
			for (int j = 0; j < vs.length; j++) {
				vs[j].x -= originx;
				vs[j].y -= originy;
			}
		}
	}

	public static void saveFloatProp(String filename, List<Vector3d[]> cells,
			HashMap<String, List<Float>> props) {
		int ncells = cells.size();
		// Every cell is taken to have as many corners as the first; an empty list throws here.
		int npercell = cells.get(0).length;

		// VTK cell type by corner count: 2 is a line (3), 8 a hexahedron (12), 4 a quad (9), 3 a
		// triangle (5); other counts leave 0.
		int itype = 0;
		if (npercell == 2) {
			itype = 3;
		} else if (npercell == 8) {
			itype = 12;
		} else if (npercell == 4) {
			itype = 9;
		} else if (npercell == 3) {
			itype = 5;
		}
		int nnodes = ncells * npercell;

		PrintStream out = null;
		try {
			out = new PrintStream(new BufferedOutputStream(
					new FileOutputStream(filename + ".vtk")));

			out.println("# vtk DataFile Version 3.1");
			out.println("vtk output");
			out.println("ASCII");
			out.println("DATASET UNSTRUCTURED_GRID");

			out.println("POINTS " + nnodes + " float");
			for (int icell = 0; icell < cells.size(); icell++) {
				Vector3d[] nodes = cells.get(icell);
				for (int node = 0; node < nodes.length; node++)
					out.println((float) nodes[node].x + " "
							+ (float) nodes[node].y + " "
							+ (float) nodes[node].z);
			}
			out.println();

			// Each cell lists its corner count and then its point indices, c*npercell onward for
			// cell c, so 10 hexahedra give 10*(8+1)=90 entries.
			int ntotal = (npercell + 1) * ncells;
			out.println("CELLS " + ncells + " " + ntotal);
			for (int icell = 0; icell < cells.size(); icell++) {
				int ioff = icell * npercell;
				out.println(npercell + " ");
				for (int i = 0; i < npercell; i++) {
					out.print(ioff);
					ioff++;
					if (i < npercell - 1)
						out.print(" ");
				}
				out.println();
			}
			out.println();

			out.println("CELL_TYPES " + ncells);
			for (int i = 0; i < ncells; i++) {
				out.println(itype);
			}
			out.println();

			out.println("CELL_DATA " + ncells);
			// One SCALARS block per map entry, in HashMap order; each list needs at least ncells
			// values, one per cell, or get throws.
			for (Map.Entry<String, List<Float>> entry : props.entrySet()) {
				String name = entry.getKey();
				List<Float> values = entry.getValue();

				out.println("SCALARS " + name + " float");
				out.println("LOOKUP_TABLE default");
				for (int i = 0; i < ncells; i++) {
					out.println(values.get(i).floatValue());
				}
				out.println();
			}
		} catch (Exception e) {
			// Failures are printed and rethrown unchecked; the finally block still closes the
			// file.
			System.err.println("Exception\n  " + e);
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			if (out != null)
				out.close();
		}
	}

	/**
	 * Writes the same file as saveFloatProp, for integer property values.
	 */
	public static void save(String filename, List<Vector3d[]> cells,
			HashMap<String, List<Integer>> props) {
		int ncells = cells.size();
		int npercell = cells.get(0).length;

		int itype = 0;
		if (npercell == 2) {
			itype = 3;
		} else if (npercell == 8) {
			itype = 12;
		} else if (npercell == 4) {
			itype = 9;
		} else if (npercell == 3) {
			itype = 5;
		}
		int nnodes = ncells * npercell;

		PrintStream out = null;
		try {
			out = new PrintStream(new BufferedOutputStream(
					new FileOutputStream(filename + ".vtk")));

			out.println("# vtk DataFile Version 3.1");
			out.println("vtk output");
			out.println("ASCII");
			out.println("DATASET UNSTRUCTURED_GRID");

			out.println("POINTS " + nnodes + " float");
			for (int icell = 0; icell < cells.size(); icell++) {
				Vector3d[] nodes = cells.get(icell);
				for (int node = 0; node < nodes.length; node++)
					out.println((float) nodes[node].x + " "
							+ (float) nodes[node].y + " "
							+ (float) nodes[node].z);
			}
			out.println();

			int ntotal = (npercell + 1) * ncells;
			out.println("CELLS " + ncells + " " + ntotal);
			for (int icell = 0; icell < cells.size(); icell++) {
				int ioff = icell * npercell;
				out.println(npercell + " ");
				for (int i = 0; i < npercell; i++) {
					out.print(ioff);
					ioff++;
					if (i < npercell - 1)
						out.print(" ");
				}
				out.println();
			}
			out.println();

			out.println("CELL_TYPES " + ncells);
			for (int i = 0; i < ncells; i++) {
				out.println(itype);
			}
			out.println();

			out.println("CELL_DATA " + ncells);
			for (Map.Entry<String, List<Integer>> entry : props.entrySet()) {
				String name = entry.getKey();
				List<Integer> values = entry.getValue();

				out.println("SCALARS " + name + " float");
				out.println("LOOKUP_TABLE default");
				for (int i = 0; i < ncells; i++) {
					// Integers are written as floats, 7 as 7.0, to match the float type declared
					// in the SCALARS line.
					out.println((float) values.get(i).intValue());
				}
				out.println();
			}
		} catch (Exception e) {
			System.err.println("Exception\n  " + e);
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			if (out != null)
				out.close();
		}
	}
}
