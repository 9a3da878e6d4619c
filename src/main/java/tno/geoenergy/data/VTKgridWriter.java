/*
 * Writes a VTKgrid to a legacy VTK unstructured-grid file named after the grid's file name plus
 * ".vtk", as binary or as ASCII. Both file writers emit the same sections in order: header, node
 * coordinates with i varying fastest, then j, then k; one 8-node voxel per grid cell; the cell
 * types; and each Voxet property as cell scalars in the same cell order. The two instance methods
 * put the same coordinate and property sequences into a ByteBufferHelper, with no headers. The
 * file writers print any exception to standard error and do not rethrow it.
 */
package tno.geoenergy.data;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import tno.geoenergy.util.ByteBufferHelper;

public class VTKgridWriter
{
    // Type of file
    public static int ASCII = 0; //writes data in ASCII format
    public static int BINARY = 1;//writes data in BINARY format


    /**
     * Write the vtk binary format grid.
     */
    public static void writeVTKBinary(VTKgrid vtkg)
    {
        int nx = vtkg.getNx();
        int ny = vtkg.getNy();
        int nz = vtkg.getNz();
        float[][][] xval = vtkg.getXval();
        float[][][] yval = vtkg.getYval();
        float[][][] zval = vtkg.getZval();

        // nx, ny and nz count nodes, so each axis has one fewer cell; a VTKgrid built from 10 by
        // 20 cells has nx=11, ny=21, nz=2, giving 10*20*1 = 200 cells.
        int ncells = (nx-1) * (ny-1) * (nz-1);

        DataOutputStream pos = null;
        try
        {
            // DataOutputStream writes ints and floats big-endian, which is the byte order the
            // legacy VTK binary format expects.
            pos = new DataOutputStream(
                    new BufferedOutputStream(new FileOutputStream(vtkg.getFileName()+".vtk")));

            //Write some header information
            pos.write("# vtk DataFile Version 3.1\n".getBytes());
            pos.write("vtk output\n".getBytes());
            
            //write the points
            pos.write("BINARY\n".getBytes());
            pos.write("DATASET UNSTRUCTURED_GRID\n".getBytes());
            // The i, j, k loop order fixes each node's index as k*nx*ny + j*nx + i, and the CELLS
            // section below relies on exactly that numbering.
            pos.write(("POINTS " + nx * ny * nz + " float\n").getBytes());
            for (int k = 0; k < nz;  k++)
            {
                for (int j = 0; j < ny ;j++)
                {                    
                    for (int i = 0; i < nx; i++)
                    {
                        pos.writeFloat(xval[i][j][k]);
                        pos.writeFloat(yval[i][j][k]);
                        pos.writeFloat(zval[i][j][k]);
                    }
                }
            }

            /*write the cells*/
            int ntotal = 9 * ncells;
            // Each cell record takes 9 ints: the node count 8 followed by eight node indices.
            pos.write (("CELLS " + ncells + " " + ntotal+"\n").getBytes());
            
            for (int k = 0; k < nz-1;  k++)
            {
                for (int j = 0; j < ny-1 ;j++)
                {                    
                    for (int i = 0; i < nx-1; i++)
                    {

                       // n (="8" cells) followed by the node numbers that define the cell
                       int p1 = (k)*nx*ny + (j)*nx + (i);
                       // Nodes run x first, then y, then the upper layer, which is the voxel node
                       // order; for nx=3, ny=2, cell (0,0,0) gives 0, 1, 3, 4, 6, 7, 9, 10.
                       int p2 = (k)*nx*ny + (j)*nx + (i+1);
                       int p3 = (k)*nx*ny + (j+1)*nx + (i);
                       int p4 = (k)*nx*ny + (j+1)*nx + (i+1);
                       int p5 = (k+1)*nx*ny + (j)*nx + (i);
                       int p6 = (k+1)*nx*ny + (j)*nx + (i+1);
                       int p7 = (k+1)*nx*ny + (j+1)*nx + (i);
                       int p8 = (k+1)*nx*ny + (j+1)*nx + (i+1);

                       pos.writeInt(8);
                       pos.writeInt(p1);
                       pos.writeInt(p2);
                       pos.writeInt(p3);
                       pos.writeInt(p4);
                       pos.writeInt(p5);
                       pos.writeInt(p6);
                       pos.writeInt(p7);
                       pos.writeInt(p8);
                    }
                }
            }

            //Write the cell type
            pos.write (("CELL_TYPES " + ncells+"\n").getBytes());
            for (int i = 0; i < ncells;  i++)
            {
                // Type 11 is the VTK voxel, matching the node order written above.
                pos.writeInt(11);
            }


            // CELL_DATA is written once, before all properties; each property then needs exactly
            // ncells values, which holds for voxets made by VTKgrid.addProperty, since they are
            // sized to nx-1 by ny-1 by nz-1.
            pos.write (("CELL_DATA " + ncells+"\n").getBytes());
            //write the properties
            for (int l = 0; l < vtkg.getProps().size(); l++)
            {
                Voxet voxet = vtkg.getProperty(l);
                float[][][] values = voxet.getValues();
                pos.write(("SCALARS " + voxet.getPropName() + " float\n").getBytes());
                pos.write("LOOKUP_TABLE default\n".getBytes());

                // Values are indexed [k][j][i], so with i innermost they come out in the same
                // order as the cells in the CELLS section.
                for (int k = 0; k < voxet.getNz();  k++)
                for (int j = 0; j < voxet.getNy() ;j++)
                for (int i = 0; i < voxet.getNx(); i++)
                {
                    pos.writeFloat(values[k][j][i]);
                }
            }
            pos.close();
        }catch (Exception e)
        {
            // The error is only reported here, so the caller gets no exception, and the file may
            // be left partly written.
            System.err.println("Exception\n  " + e);
        }finally
        {
            // Closes the stream when an exception stopped writing before the close in the try
            // block.
            if (pos != null)
            {
                try
                {
                    pos.close();
                }catch (IOException e)
                {
                    System.err.println("Exception\n  " + e);
                }
            }
        }
    }

    /**
     * Write the vtk ASCII format grid.
     */
    public static void writeVTK(VTKgrid vtkg)
    {
        int nx = vtkg.getNx();
        int ny = vtkg.getNy();
        int nz = vtkg.getNz();
        float[][][] xval = vtkg.getXval();
        float[][][] yval = vtkg.getYval();
        float[][][] zval = vtkg.getZval();

        int ncells = (nx-1) * (ny-1) * (nz-1);

        PrintStream pos = null;
        try
        {
            pos = new PrintStream(
                    new BufferedOutputStream(new FileOutputStream(vtkg.getFileName()+".vtk")));

            //Write some header information
            pos.println("# vtk DataFile Version 3.1");
            pos.println("vtk output");
            
            //write the points
            pos.println("ASCII");
            pos.println("DATASET UNSTRUCTURED_GRID");
            pos.println("POINTS " + nx * ny * nz + " float");
            for (int k = 0; k < nz;  k++)
            {
                for (int j = 0; j < ny ;j++)
                {                    
                    for (int i = 0; i < nx; i++)
                    {
                        // Each node goes on its own line, using the default string form of a
                        // float.
                        pos.println(xval[i][j][k]+" "+yval[i][j][k]+" "+zval[i][j][k]);
                    }
                }
            }
            pos.println();

            /*write the cells*/
            int ntotal = 9 * ncells;
            pos.println("CELLS " + ncells + " " + ntotal);
            for (int k = 0; k < nz-1;  k++)
            {
                for (int j = 0; j < ny-1 ;j++)
                {                    
                    for (int i = 0; i < nx-1; i++)
                    {

                       // n (="8" cells) followed by the node numbers that define the cell
                       int p1 = (k)*nx*ny + (j)*nx + (i);
                       int p2 = (k)*nx*ny + (j)*nx + (i+1);
                       int p3 = (k)*nx*ny + (j+1)*nx + (i);
                       int p4 = (k)*nx*ny + (j+1)*nx + (i+1);
                       int p5 = (k+1)*nx*ny + (j)*nx + (i);
                       int p6 = (k+1)*nx*ny + (j)*nx + (i+1);
                       int p7 = (k+1)*nx*ny + (j+1)*nx + (i);
                       int p8 = (k+1)*nx*ny + (j+1)*nx + (i+1);

                        // Same node numbering and voxel order as the binary writer.
                        pos.println("8 "+p1+" "+p2+" "+p3+" "+p4+" "+p5+" "+p6+" "+p7+" "+p8);
                    }
                }
            }
            pos.println();

            //Write the cell type
            pos.println("CELL_TYPES " + ncells);
            //Cell type 11 (voxel)
            for (int i = 0; i < ncells;  i++)
            {
                // Cell type 11 is the voxel; one line per cell.
                pos.println("11");
            }
            pos.println();


            pos.println("CELL_DATA " +ncells);
            //write the properties
            for (int l = 0; l < vtkg.getProps().size(); l++)
            {
                Voxet voxet = vtkg.getProperty(l);
                float[][][] values = voxet.getValues();
                pos.println("SCALARS "+voxet.getPropName()+" float");
                pos.println("LOOKUP_TABLE default");

                for (int k = 0; k < voxet.getNz();  k++)
                for (int j = 0; j < voxet.getNy() ;j++)
                for (int i = 0; i < voxet.getNx();i++)
                {
                    pos.println(values[k][j][i]);
                }
                pos.println();
            }
            pos.close();
        }catch (Exception e)
        {
            System.err.println("Exception\n  " + e);
        }finally
        {
            if (pos != null)
            {
                // PrintStream.close does not throw IOException, so no inner try is needed here,
                // unlike the binary writer.
                pos.close();
            }
        }
    }

    /**
     * Write the grid point coordinates to the buffer
     *
     * @param vtkg
     * @param buffer
     */
    public void writeVTKunstructuredGrid(VTKgrid vtkg, ByteBufferHelper buffer) throws IOException
    {
        float[][][] xval = vtkg.getXval();
        float[][][] yval = vtkg.getYval();
        float[][][] zval = vtkg.getZval();

        //write the points
        for (int k = 0; k < vtkg.getNz();  k++)
        for (int j = 0; j < vtkg.getNy() ;j++)
        for (int i = 0; i < vtkg.getNx();i++)
        {
            // Coordinate triples go in the same k, j, i order as the POINTS section of the file
            // writers.
            buffer.putFloat(xval[i][j][k]);
            buffer.putFloat(yval[i][j][k]);
            buffer.putFloat(zval[i][j][k]);
        }
    }

    /**
     * Write the voxet cell values to the buffer
     *
     * @param voxet
     * @param buffer
     */
    public void writeVTKcellProperty(Voxet voxet, ByteBufferHelper buffer)throws IOException
    {
        float[][][] values = voxet.getValues();
        // Here i walks the first array index (layers) and k the last, which is the reverse of the
        // names in the other loops, but the output order is the same as in the file writers: layer
        // outermost, x innermost.
        for (int i = 0; i < voxet.getNz();  i++)
        for (int j = 0; j < voxet.getNy() ;j++)
        for (int k = 0; k < voxet.getNx();k++)
        {
            buffer.putFloat(values[i][j][k]);
        }
    }
}
